package sat;

/**
 * Binary expression node that combines both operand values with logical AND.
 */
public class And extends BinaryExpr {
    public And(Expr l, Expr r) {
        super(l, r);
    }

    @Override
    protected boolean operation(boolean l, boolean r) {
        // Both operands have already been evaluated by BinaryExpr, so nothing is skipped when l is
        // false.
        return l && r;
    }
}
