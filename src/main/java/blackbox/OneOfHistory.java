package blackbox;

/**
   Operator that asserts that the sequence has exactly one stimulus and
   that it matches the sub-history.
   Equivalent to 
   <pre>
   (count(stimulus) = 1)
   and
   History
   </pre>
*/
public class OneOfHistory extends IntersectHistory {
    private StimulusHistory target;

    /**
     * Builds count(any stimulus) = 1 intersected with the target, and the text shown is "oneof"
     * followed by the target.
     */
    public OneOfHistory(StimulusHistory one) {
        super(new CompareHistory(new CountHistory(new AnyStimulus(one.getBox())), 
                                 new NumConstHistory(1,one.getBox()),
				 "="),
	      one);
        target = one;
    }
    
    protected String makeStr() {
        return "oneof "+target;
    }
}
