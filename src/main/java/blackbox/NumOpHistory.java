/*
 * Evaluates an arithmetic node in two ways that both feed doOp: on a sequence, through each
 * operand's value with the shared memo, and on a CountTable, through each operand's tableValue.
 * addVarsTo registers every counter below this node so the table can be filled before tableValue
 * is asked.
 */
package blackbox;

/**
 * A binary arithmetic operation on two NumHistories; subclasses give the operation and its symbol.
 */
public abstract class NumOpHistory extends NumHistory {
    private NumHistory left;
    private NumHistory right;

    public NumOpHistory(NumHistory left, NumHistory right) {
        super(new History[] {left, right});
        this.left = left;
        this.right = right;
    }

    public abstract int doOp(int x, int y);

    public abstract String opStr();

    protected int valueHelp(StimulusSeq seq, Memo memo) {
        return doOp(left.value(seq, memo), right.value(seq, memo));
    }

    public int tableValue(CountTable ct) {
        return doOp(left.tableValue(ct), right.tableValue(ct));
    }

    public void addVarsTo(CountTable ct) {
        left.addVarsTo(ct);
        right.addVarsTo(ct);
    }

    protected String makeStr() {
        return left + " " + opStr() + " " + right;
    }
}
