/*
 * Logical OR node over two subexpressions.
 */
package sat;

public class Or extends BinaryExpr {
    public Or(Expr l, Expr r) {
        super(l, r);
    }

    @Override
    protected boolean operation(boolean l, boolean r) {
        // False only when both operands are false.
        return l || r;
    }

}
