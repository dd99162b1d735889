/*
 * Combines two number histories by addition: doOp returns the integer sum x + y and opStr gives
 * "+" for display.
 */
package blackbox;

public class AddOpHistory extends NumOpHistory {
    
    public AddOpHistory(NumHistory hLeft, NumHistory hRight) {
        super(hLeft, hRight);
    }
    
    public int doOp(int x, int y) { return (x + y); }
    
    public String opStr() { return "+"; }
}
