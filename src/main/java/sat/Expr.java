package sat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A boolean expression over named variables.
 */
public abstract class Expr {
    /**
     * The value of this expression when each variable has the value that values gives its name.
     */
    public abstract boolean evaluate(Map<String, Boolean> values);

    /**
     * The names of the variables used in this expression.
     */
    public abstract Set<String> variables();

    /**
     * True when some assignment to the variables makes this expression true; every assignment is
     * tried in turn.
     */
    public boolean isSatisfiable() {
        // With n distinct variables up to 2^n assignments are tried, e.g. 20 variables give about
        // a million evaluations.
        List<String> names = new ArrayList<String>(variables());
        return satisfiable(names, 0, new HashMap<String, Boolean>());
    }

    private boolean satisfiable(List<String> names, int next, Map<String, Boolean> values) {
        // Every name has a value here; with no variables the expression is evaluated once with an
        // empty map.
        if (next == names.size()) {
            return evaluate(values);
        }
        // false is tried before true, and the search stops at the first satisfying assignment; the
        // one map is reused and its entries are overwritten on the way back.
        values.put(names.get(next), false);
        if (satisfiable(names, next + 1, values)) {
            return true;
        }
        values.put(names.get(next), true);
        return satisfiable(names, next + 1, values);
    }
}
