/*
 * Numeric history that subtracts the second operand's value from the first: doOp(5, 3) gives 2.
 */
package blackbox;

public class SubOpHistory extends NumOpHistory {

  public SubOpHistory(NumHistory left, NumHistory right) {
    super(left, right);    
  }
  
  @Override
  public int doOp(int x, int y) {
    return x-y;
  }

  @Override
  public String opStr() {
    return "-";
  }

}
