package blackbox;

/**
* StimulusHistory which refuses to match anything, useful for reporting
* errors.
*/
public class ErrorHistory extends StimulusHistory {

   /** error message to be printed for this error StimulusHistory */
   private String msg;

   /** constructor taking the error message and the BlackBox
    */
   public ErrorHistory (String msg, BlackBox box) {
      super(box);
      this.msg = msg;
   }

   /**
    * Lets callers such as BlackBoxModel.setValueAt tell a parse failure from a real history.
    */
   public boolean isError () { return true; }

   /** an error StimulusHistory never matches
    */
   protected boolean matchesHelp (StimulusSeq sequence, Memo memo) {
      return false;
   }

   /** return the error message */
   protected String makeStr () { return msg; }

   /** no predecessors of an error StimulusHistory exist, so we return
    *  a BackMoves object that forbids all predecessors
    */
   public BackMoves backwardsFrom (StimulusSeq seq, Flags flags) {
      // Forbidding all predecessors makes backward searches from an error history end immediately.
      return BackMoves.makeForbidAll(getBox());
   }
}
