package blackbox;

/**
   An operator that asserts that the only step in a sequence should be
   the sub-history. Equivalent to 
   <pre>
   (count(stimulus) = count(sub-history)).
   </pre>
*/
public class OnlyHistory extends CompareHistory {
    private StimulusHistory target;

    /**
     * Holds when every stimulus in the sequence is counted by the target.
     */
    public OnlyHistory(StimulusHistory one) {
        super(new CountHistory(new AnyStimulus(one.getBox())), 
	      new CountHistory(one),
	      "=");
        target = one;
    }
    
    protected String makeStr() {
        return "only "+target;
    }
}
