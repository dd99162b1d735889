package blackbox;

public class NoStimuli extends StimulusHistory {
    public NoStimuli(BlackBox box) {
        super(box);
    }

    public boolean matchesHelp(StimulusSeq seq, Memo memo) {
       return seq.length()==0;
    }
    
    /**
     * The empty sequence needs 0 additions, and any other needs MAX_VALUE, meaning it can never
     * match. Negated, the empty sequence needs 1 addition, and any other already fails "none".
     */
    protected int getMinAddHelp(StimulusSeq seq, Flags flags, Memo returns) {
        if (flags.isNegated())
            return (seq.length()==0) ? 1 : 0;
        return (seq.length()==0) ? 0 : Integer.MAX_VALUE;
    }
    
    /**
     * At least 1 stimulus is needed to fail "none", and 0 are needed to match it.
     */
    public int getMinMatchHelp(boolean negated, Memo memo) {
        return negated ? 1 : 0;
    }
    protected String makeStr() {
        return "none";
    }

    public BackMoves backwardsFrom(StimulusSeq seq, Flags flags) {
        if(flags.isNegated()) {
            return BackMoves.makePermitAll(getBox());
        }
        else {
            return BackMoves.makeForbidAll(getBox());
        }
    }
}
