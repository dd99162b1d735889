/*
 * Negates a numeric history: both the sequence value and the count-table value are the child's
 * result with its sign flipped.
 */
package blackbox;

public class UnaryMinusHistory extends NumHistory {
  
  private NumHistory expr;
  
  public UnaryMinusHistory(NumHistory n) {
    super(new History[] { n });
    expr = n;
  }

  @Override
  protected int valueHelp(StimulusSeq seq, Memo memo) {
    return -expr.value(seq, memo);
  }

  @Override
  protected String makeStr() {
    return "-" + expr.toString();
  }

  @Override
  public int tableValue(CountTable table) {
    return -expr.tableValue(table);
  }   
  
  @Override
  public void addVarsTo(CountTable table) {
    // Negation adds no variables of its own, so only the child's go into the table.
    expr.addVarsTo(table);
  }
}
