/*
 * Inverts its operand's value under the same assignment; it adds no variables and returns exactly
 * the operand's set.
 */
package sat;

import java.util.Map;
import java.util.Set;

/**
 * Expression node that negates its operand.
 */
public class Not extends Expr {
    private Expr operand;

    public Not(Expr operand) {
        this.operand = operand;
    }

    @Override
    public boolean evaluate(Map<String, Boolean> values) {
        return !operand.evaluate(values);
    }

    @Override
    public Set<String> variables() {
        return operand.variables();
    }
}
