package blackbox;

import java.util.ArrayList;

/**
* Abstract class for BlackBox sequence generation.  Subclasses supply
* makeNext(); generated sequences are kept in order of generation.
*/

public abstract class Generator {

   /** sequences generated so far, in order of generation
   */
   private ArrayList<StimulusSeq> last;

   private static boolean debug = false;

   /** default constructor */
   public Generator () {
      last = new ArrayList<StimulusSeq>();
   }

   /** returns the last StimulusSeq generated, or null if no StimulusSeq has
    *  been generated
    */
   public StimulusSeq lastGenerated () {
      // Empty list gives null rather than an index of -1.
      if (numGenerated() == 0)
         return null;
      else
         return nth (lastNth());

   }

   /** generate next StimulusSeq, and add it to the "last" list
    *  if one was produced.
    */
   public void generateNext () {
      if (debug)
         System.out.println("Inside " + getClass().getName());
      // makeNext() may return null; only non-null results are recorded, so numGenerated() can stay
      // unchanged after a call.
      StimulusSeq next = makeNext();
      if (debug)
         System.out.println("next: " + next);
      if (next != null) {
         if (debug)
            System.out.println("matches!");
         // Every generated sequence is kept, so the list grows for the generator's lifetime.
         last.add(next);
      }
   }

   /** produce the next sequence, or null if none was found */
   protected abstract StimulusSeq makeNext ();

   /** whether there is another to be generated, ensure that this is true
    *  before a call to generateNext() is made
    */
   public abstract boolean hasNext ();

   /** return number of generated sequences */
   public int numGenerated () { return last.size(); }

   /** return index of last generated sequence */
   public int lastNth () { return numGenerated() - 1; }

   /** return nth generated sequence */
   public StimulusSeq nth (int n) { return last.get(n); }

}
