package blackbox;

/**
   A history that matches the same thing as another history. Used for
   printing.
   
*/
public class ParenHistory extends IndirectHistory {
    private StimulusHistory targ;

    /**
     * Matching comes entirely from IndirectHistory through target(); this class only adds the
     * parentheses when printed.
     */
    public ParenHistory(StimulusHistory one) {
        super(new History[]{one});
	targ=one;
    }
    
    public StimulusHistory target() {
	return targ;
    }
    
    protected String makeStr() {        
        return '('+target().toString()+')';
    }
}
