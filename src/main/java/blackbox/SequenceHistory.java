/*
 * Matching tries each split point, with the first history on the prefix and the second on the
 * rest. Backward search works from the end, finding a suffix that the second history matches.
 */
package blackbox;

/**
   Represents that one history occurs before another history.
*/
public class SequenceHistory extends StimulusHistory {
    public SequenceHistory(StimulusHistory fir, StimulusHistory sec) {
        super(new History[]{fir, sec});
        this.one=fir;
        this.two=sec;
    }
    
    public boolean matchesHelp(StimulusSeq seq, Memo memo) {
        // divider runs from 0 to length inclusive, so the prefix may be empty (0..-1) or the whole
        // sequence. A length of 2 tries prefixes of length 0, 1 and 2.
        for(int divider=0; divider<=seq.length(); divider++) {
            StimulusSubSeq firstHalf = new StimulusSubSeq(seq,0,divider-1);
	    if(one.matches(firstHalf,memo)) {
                StimulusSubSeq secondHalf = 
                    new StimulusSubSeq(seq,divider,seq.length()-1);
		if(two.matches(secondHalf,memo)) {
		    return true;
		}
	    }
	}
	return false;
    }
    
    protected String makeStr() {
        return one+":"+two;
    }
    
    private static final boolean debugAdd=false;
    private static final boolean debugMatch=false;
    private static final boolean debugBack=false;
    
    public BackMoves backwardsFrom(StimulusSeq seq, Flags f) {
        // A negated sequence places no restriction here, so every move is permitted.
        if(f.isNegated()) {
            return BackMoves.makePermitAll(getBox());
        }
        // Starting at 0 picks the longest suffix the second history matches. Backward search then
        // continues through the first history on the prefix before it.
        for(int divider=0; divider<=seq.length(); divider++) {
            StimulusSubSeq firstHalf = new StimulusSubSeq(seq,divider,seq.length()-1);
            if(two.matches(firstHalf)) {
                StimulusSubSeq secondHalf = new StimulusSubSeq(seq,0,divider-1);
                return one.backwardsFrom(secondHalf, f);
            }
        }
        // When no suffix matches, backward search continues inside the second history over the
        // whole sequence.
        return two.backwardsFrom(seq, f);
    }
    
    private StimulusHistory one;
    private StimulusHistory two;
}
