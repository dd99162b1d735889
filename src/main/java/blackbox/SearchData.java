package blackbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of a search thread: the nodes it expanded, named groups of items and, for some
 * items, an example sequence.
 */
public class SearchData<F> {
    private int nodesExpanded;
    /**
     * Insertion order is kept, so toString prints groups in the order they were added.
     */
    private Map<String, Collection<F>> groups = new LinkedHashMap<String, Collection<F>>();
    private Map<F, StimulusSeq> examples = new LinkedHashMap<F, StimulusSeq>();

    public SearchData(int nodesExpanded) {
        this.nodesExpanded = nodesExpanded;
    }

    public int getNodesExpanded() {
        return nodesExpanded;
    }

    public void addGroup(String name, Collection<F> items) {
        // The items are copied, so later changes to the caller's collection, such as
        // open.keySet(), do not change this result.
        groups.put(name, new ArrayList<F>(items));
    }

    public void addExamples(Map<F, StimulusSeq> found) {
        // An item added twice keeps the later sequence.
        examples.putAll(found);
    }

    /**
     * One line a group, such as "Consistent rows: [0, 1, 3]", then one line an example: the item,
     * a colon and the sequence.
     */
    public String toString() {
        List<String> lines = new ArrayList<String>();
        for (String name : groups.keySet()) {
            lines.add(name + ": " + groups.get(name));
        }
        for (F item : examples.keySet()) {
            lines.add(item + ": " + examples.get(item));
        }
        // No trailing newline; with no groups and no examples the result is "".
        return String.join("\n", lines);
    }
}
