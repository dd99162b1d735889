package blackbox;

public abstract class NumHistory extends History {
    public NumHistory(History[] children) {
        super(children);
    }
    public NumHistory(BlackBox box) {
        super(box);
    }
    /**
       Returns the value of this NumHistory for the given sequence.
    */
    public int value(StimulusSeq seq, Memo memo) {
        if(debugValue) {
            System.out.println("["+this+"].value("+seq+")");
        }
        if(!memo.hasValue(this,seq)) {
            if(debugValue) {
                System.out.println("computing...");
            }
            memo.storeValue(this, seq, valueHelp(seq, memo));
        }
        if(debugValue) {
            System.out.println("["+this+"].value("+seq+"): " +
                               memo.getValue(this,seq));
        }
        return memo.getValue(this,seq);
    }
    
    public abstract int tableValue(CountTable ct);
    public abstract void addVarsTo(CountTable ct);
    
    /**
       Returns the value of this NumHistory for the given sequence
       (helper function for value).
    */
    protected abstract int valueHelp(StimulusSeq seq, Memo memo);
    
    /**
     * When set, each value lookup is traced to standard output.
     */
    private static boolean debugValue=false;
}
