/*
 * Sorts the box's rows into consistent, inconsistent and undecided. The constructor marks a row
 * inconsistent when its history cannot hold alongside the negation of every earlier same-stimulus
 * history, and opens a BackRowSearcher for each other row; search hands those searchers to
 * searchEach, and makeSearchData reports the groups and examples.
 */
package blackbox;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sat.And;
import sat.Expr;
import sat.Not;

/**
 * Checks that every row is reached by some valid sequence. A row that an earlier row with the
 * same stimulus always answers first is inconsistent at once; the others are searched backwards.
 */
public class BackSatConsistencyThread extends SearchThread<Integer> {
    private Map<Integer, BackRowSearcher> open = new TreeMap<Integer, BackRowSearcher>();
    private Set<Integer> consistent = new TreeSet<Integer>();
    private Set<Integer> inconsistent = new TreeSet<Integer>();
    private Map<Integer, StimulusSeq> examples = new TreeMap<Integer, StimulusSeq>();

    public BackSatConsistencyThread(BlackBox box) {
        for (int row = 0; row < box.getNumRows(); row++) {
            Expr reachable = box.getHistory(row).getSatExpr();
            for (int earlier = 0; earlier < row; earlier++) {
                if (box.getStimulus(earlier).equals(box.getStimulus(row))) {
                    // If rows 0 and 1 share row 2's stimulus, row 2 builds h2 and not h0 and not
                    // h1, since those earlier rows answer first wherever they match.
                    reachable = new And(reachable, new Not(box.getHistory(earlier).getSatExpr()));
                }
            }
            if (reachable.isSatisfiable()) {
                open.put(row, new BackRowSearcher(box, row));
            } else {
                inconsistent.add(row);
            }
        }
    }

    protected void search() {
        searchEach(open, consistent, examples, inconsistent);
    }

    public SearchData<Integer> makeSearchData() {
        SearchData<Integer> data = new SearchData<Integer>(getNodesExpanded());
        data.addGroup("Consistent rows", consistent);
        data.addGroup("Inconsistent rows", inconsistent);
        // Rows still held in open are reported as undecided.
        data.addGroup("Undecided rows", open.keySet());
        data.addExamples(examples);
        return data;
    }
}
