package blackbox;

/**
* A subclass of the Interleaver which stops increasing either index of
* its pairs once that index has reached a specified bound.
*/
public class BoundedInterleaver extends Interleaver {

   /** b1 represents the bound on the first index, b2 represents
    *  the bound on the second index
    */
   private int b1, b2;

   /** m1 represents the largest first index generated so far, m2
    *  represents the largest second index generated so far
    */
   private int m1, m2;

   /** constructor taking the bounds for the two indices
    */
   public BoundedInterleaver (int b1, int b2) {
      this.b1 = b1;
      this.b2 = b2;
      m1 = m2 = 0;
   }

   /**
    * Once m1 reaches b1 the first index stops growing; with b1 of 0 it never grows.
    */
   protected boolean canIncreaseOne () { return m1 < b1; }

   protected boolean canIncreaseTwo () { return m2 < b2; }

   /** sets next pair; overrides from Interleaver to set m values
    */
   public void makeNextPair () {
      super.makeNextPair();
      // Tracks the maximum rather than the current value, since interleaving can revisit smaller
      // indices.
      m1 = Math.max(getOne(), m1);
      m2 = Math.max(getTwo(), m2);
   }

  /** main routine for testing
   */
   public static void main (String [] args) {
      if (args.length != 2) {
         System.out.println("Usage: java BoundedInterleaver oneBound twoBound");
         return;
      }
      BoundedInterleaver interleaver =
         new BoundedInterleaver(Integer.parseInt(args[0]),
                                Integer.parseInt(args[1]));
      // do-while prints the starting pair before any hasNextPair() check, so at least one pair is
      // always shown.
      do {
         System.out.println(interleaver);
         interleaver.makeNextPair();
      } while (interleaver.hasNextPair());
   }
}
