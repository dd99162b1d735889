package blackbox;

/**
   Stands in for a NumHistory that is in error; its text is the error message.
   
*/
public class NumErrorHistory extends NumHistory {
    public NumErrorHistory(String msg, BlackBox box) {
        super(box);
        this.msg=msg;
    }
    
    /**
     * Callers can use this to tell an error from a real value; its text is the message.
     */
    public boolean isError() {
        return true;
    }
    
    /**
     * Every evaluation gives 0, so an error never takes part in comparisons with a meaningful
     * value.
     */
    protected int valueHelp(StimulusSeq seq, Memo memo) {
        return 0;
    }
    
    public AddInfo getAddInfo(StimulusSeq seq, int maxAdd, Memo returns) {
        return new AddInfo();
    }
    public AddInfo getMinInfo(Memo memo) {
        return new AddInfo();
    }
    public int tableValue(CountTable ct) {
        return 0;
    }
    public void addVarsTo(CountTable ct) {}
    
    protected String makeStr() {
        return msg;
    }
    private String msg;
}
