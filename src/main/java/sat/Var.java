/*
 * A leaf looked up by name in the assignment; isSatisfiable assigns each name that variables
 * reports before evaluating.
 */
package sat;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A named boolean variable; its value comes from the assignment.
 */
public class Var extends Expr {
    private String name;

    public Var(String name) {
        this.name = name;
    }

    @Override
    public boolean evaluate(Map<String, Boolean> values) {
        // Unboxing means the name must be present in the map.
        return values.get(name);
    }

    @Override
    public Set<String> variables() {
        Set<String> vars = new LinkedHashSet<String>();
        vars.add(name);
        return vars;
    }
}
