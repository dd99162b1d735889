/*
 * Numeric history with a fixed integer value, whatever the sequence or count table. It adds no
 * variables and returns default add info.
 */
package blackbox;

public class NumConstHistory extends NumHistory {
    
    public NumConstHistory(BlackBox box) {
        // The constant defaults to 0.
        this(0,box);
    }
    public NumConstHistory(int val, BlackBox box) { 
        super(box);
        this.val=val;
    }

    protected int valueHelp(StimulusSeq seq, Memo memo) {
        return val;
    }

    public AddInfo getAddInfo(StimulusSeq seq, int maxAdd, Memo memo) {
        return new AddInfo();
    }

    public AddInfo getMinInfo(Memo memo) {
        // Minimum info is built from zero and the constant itself.
        return new AddInfo(0,val);
    }

    public int tableValue(CountTable ct) {
        return val;
    }

    public void addVarsTo(CountTable ct) {}

    protected String makeStr() {
        return Integer.toString(val);
    }
    private int val;
}
