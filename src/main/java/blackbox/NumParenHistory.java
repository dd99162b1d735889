/*
 * Numeric history that passes value, table value and variable collection to the one history it
 * wraps, adding only parentheses to its text.
 */
package blackbox;

/**
   Represents a set of parentheses around a numhistory
   
*/
public class NumParenHistory extends NumHistory {
    public NumParenHistory(NumHistory inside) {
        // The wrapped history is also passed up as the sole child.
        super(new History[] {inside});
        this.inside=inside;
    }
    
    protected int valueHelp(StimulusSeq seq, Memo memo) {
        return inside.value(seq,memo);
    }
    
    public int tableValue(CountTable ct) {
        return inside.tableValue(ct);
    }
    
    public void addVarsTo(CountTable ct) {
        inside.addVarsTo(ct);
    }
    
    protected String makeStr() {
        return '('+inside.toString()+')';
    }
    private NumHistory inside;
}
