package blackbox;

/** Holds whether an operation occurs anywhere in the array.
  * For example, "includes response popUpNew" means the PopUpNew response
  * can occur in the array of responses given.
  */
public class IncludesHistory extends CompareHistory {
    private StimulusHistory target;

    public IncludesHistory(StimulusHistory target) {
        // Implemented as "count of target >= 1", so evaluation and backward traversal come from
        // the comparison; target is kept only for printing.
        super(new CountHistory(target),
              new NumConstHistory(1, target.getBox()),
              ">=");
        this.target = target;
    } // end StimulusHistory must be supplied

    protected String makeStr() {
        return "includes " + target;
    }
} // end includes
