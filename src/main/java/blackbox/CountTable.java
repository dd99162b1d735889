package blackbox;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
* Hash table-based class to map CountHistory objects to values.
* Counters are kept in the order in which they were added.
*/
public class CountTable {

   /** internal map from CountHistories to values */
   private Map<CountHistory, Integer> varToValue;

   /** default constructor */
   public CountTable () {
      // LinkedHashMap keeps counters in insertion order; resetting an existing counter keeps its
      // original position.
      varToValue = new LinkedHashMap<CountHistory, Integer>();
   }

   /** add the CountHistory to the table with an initial value of zero.
    *  If it already exists in the table, its value is reset to zero.
    */
   public void addCounter (CountHistory var) {
      setValue(var, 0);
   }

   /** return the set of counters in the table
    */
   public Set<CountHistory> counters () { return varToValue.keySet(); }

   /** get the value of a CountHistory in the table.
    * PRECONDITION: the CountHistory exists in the table
    */
   public int getValue (CountHistory var) {
      // Unboxing throws NullPointerException when the counter is absent.
      return varToValue.get(var);
   }

   /** set the value of a CountHistory in the table.
    */
   public void setValue (CountHistory var, int value) {
      varToValue.put(var, value);
   }

   /** set all values to zero */
   public void resetAll () {
      // Only values change, never keys, so updating while iterating the key set is allowed.
      for (CountHistory var : counters()) {
         setValue(var, 0);
      }
   }

}
