/*
 * A leaf that ignores the assignment; having no variables, isSatisfiable evaluates it once and
 * returns the value itself.
 */
package sat;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A fixed boolean value.
 */
public class Constant extends Expr {
    private boolean value;

    public Constant(boolean value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(Map<String, Boolean> values) {
        return value;
    }

    @Override
    public Set<String> variables() {
        return new LinkedHashSet<String>();
    }
}
