package blackbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sat.And;

/**
 * Checks that no history is matched by two rows with the same stimulus, so that the order of
 * the rows does not matter. Pairs of rows whose histories cannot both hold are independent at
 * once; for the others a history that both match is searched for.
 */
public class IndependenceThread extends SearchThread<String> {
    private Map<String, List<AllForStimSearcher>> open =
        new TreeMap<String, List<AllForStimSearcher>>();
    private Set<String> independent = new TreeSet<String>();
    private Set<String> dependent = new TreeSet<String>();
    private Map<String, StimulusSeq> examples = new TreeMap<String, StimulusSeq>();

    public IndependenceThread(BlackBox box) {
        for (String stim : box.getStimulusTable().getAllAbbrev()) {
            // Rows are copied into a list so pairs can be indexed; each unordered pair is taken
            // once, with i < j.
            List<Integer> rows = new ArrayList<Integer>(box.getStimulusRows(stim));
            List<AllForStimSearcher> pairs = new ArrayList<AllForStimSearcher>();
            for (int i = 0; i < rows.size(); i++) {
                for (int j = i + 1; j < rows.size(); j++) {
                    StimulusHistory one = box.getHistory(rows.get(i));
                    StimulusHistory two = box.getHistory(rows.get(j));
                    // A pair whose histories cannot both hold needs no search. A stimulus with
                    // fewer than two rows, or no such pair, is independent at once.
                    if (new And(one.getSatExpr(), two.getSatExpr()).isSatisfiable()) {
                        // The searcher looks for a sequence that matches both histories of the
                        // pair.
                        StimulusHistory both = new IntersectHistory(one, two);
                        pairs.add(new AllForStimSearcher(box, both, stim));
                    }
                }
            }
            if (pairs.isEmpty()) {
                independent.add(stim);
            } else {
                open.put(stim, pairs);
            }
        }
    }

    /**
     * Steps each open pair in turn. A pair that finds a history both rows match makes its
     * stimulus dependent, and its other pairs are dropped; a stimulus whose pairs can all expand
     * no further is independent.
     */
    protected void search() {
        // Each pass gives every open stimulus one step per remaining pair, so one long search does
        // not hold up the others.
        while (!open.isEmpty() && !terminated()) {
            Iterator<String> stims = open.keySet().iterator();
            while (stims.hasNext() && !terminated()) {
                String stim = stims.next();
                Iterator<AllForStimSearcher> pairs = open.get(stim).iterator();
                // Stops stepping this stimulus's pairs as soon as one of them makes it dependent.
                while (pairs.hasNext() && !dependent.contains(stim) && !terminated()) {
                    AllForStimSearcher searcher = pairs.next();
                    expand(searcher);
                    if (searcher.hasValidLast()) {
                        dependent.add(stim);
                        // The first sequence found is the example; the remaining pairs of the
                        // stimulus are not searched again.
                        examples.put(stim, searcher.last());
                    } else if (!searcher.canExpand()) {
                        // Exhausted pairs are removed through the iterator, the only way to drop
                        // them while iterating.
                        pairs.remove();
                    }
                }
                if (dependent.contains(stim)) {
                    // Removing through the key-set iterator also removes the entry from open
                    // without breaking the iteration.
                    stims.remove();
                } else if (open.get(stim).isEmpty()) {
                    independent.add(stim);
                    stims.remove();
                }
            }
        }
    }

    public SearchData<String> makeSearchData() {
        SearchData<String> data = new SearchData<String>(getNodesExpanded());
        data.addGroup("Stimuli with independent rows", independent);
        data.addGroup("Stimuli with dependent rows", dependent);
        data.addGroup("Undecided stimuli", open.keySet());
        data.addExamples(examples);
        return data;
    }
}
