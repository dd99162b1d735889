package blackbox;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Checks that, for every stimulus, every possible history has a row that answers. A stimulus
 * whose rows cover every history by their histories alone is complete at once; for the others a
 * history that none of their rows matches is searched for.
 */
public class BackSatCompletenessThread extends SearchThread<String> {
    private Map<String, AllForStimSearcher> open = new TreeMap<String, AllForStimSearcher>();
    private Set<String> complete = new TreeSet<String>();
    private Set<String> incomplete = new TreeSet<String>();
    private Map<String, StimulusSeq> examples = new TreeMap<String, StimulusSeq>();

    public BackSatCompletenessThread(BlackBox box) {
        // Unspecified stimuli count as incomplete from the start and are skipped below.
        incomplete.addAll(box.unspecifiedStimuli());
        for (String stim : box.getStimulusTable().getAllAbbrev()) {
            if (incomplete.contains(stim)) {
                continue;
            }
            // covered becomes the union of every row history for this stimulus; null only means
            // none has been added yet.
            StimulusHistory covered = null;
            for (StimulusHistory hist : box.allHistoriesFor(stim)) {
                covered = (covered == null) ? hist : new UnionHistory(covered, hist);
            }
            // goal holds exactly for histories that no row of the stimulus matches; if no
            // assignment satisfies it, the rows cover everything and no search is needed.
            StimulusHistory goal = new NegateHistory(covered);
            if (goal.getSatExpr().isSatisfiable()) {
                open.put(stim, new AllForStimSearcher(box, goal, stim));
            } else {
                complete.add(stim);
            }
        }
    }

    protected void search() {
        // Here a sequence found is a history no row answers, so items with an example go to
        // incomplete and exhausted ones to complete.
        searchEach(open, incomplete, examples, complete);
    }

    public SearchData<String> makeSearchData() {
        SearchData<String> data = new SearchData<String>(getNodesExpanded());
        data.addGroup("Complete stimuli", complete);
        data.addGroup("Incomplete stimuli", incomplete);
        data.addGroup("Undecided stimuli", open.keySet());
        data.addExamples(examples);
        return data;
    }
}
