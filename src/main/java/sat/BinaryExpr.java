/*
 * Base of the two-operand boolean nodes: evaluate computes both sides under one assignment for
 * operation, and variables merges both sides' names.
 */
package sat;

import java.util.Map;
import java.util.Set;

/**
 * Expression node that evaluates both operands and combines their values with operation.
 */
public abstract class BinaryExpr extends Expr {
    private Expr l;
    private Expr r;

    public BinaryExpr(Expr l, Expr r) {
        this.l = l;
        this.r = r;
    }

    @Override
    public boolean evaluate(Map<String, Boolean> values) {
        boolean left = l.evaluate(values);
        boolean right = r.evaluate(values);
        return operation(left, right);
    }

    protected abstract boolean operation(boolean l, boolean r);

    @Override
    public Set<String> variables() {
        // Adds into the left operand's set, which Var and Constant create fresh on each call.
        Set<String> vars = l.variables();
        vars.addAll(r.variables());
        return vars;
    }
}
