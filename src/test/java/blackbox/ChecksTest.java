/*
 * Builds small boxes and runs each check thread's run() directly, so its listener has collected
 * the whole report when run returns; each test then compares the full report text.
 */
package blackbox;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The three checks, each through its thread as the window starts it, run on the test's thread.
 */
public class ChecksTest {
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    /**
     * Stimuli A, B and C and responses X and Y are always registered. Rows are passed as flat
     * triples of history, stimulus and response, so the argument count must be a multiple of
     * three.
     */
    private BlackBox box(String... rows) {
        BlackBox box = new BlackBox();
        for (String stim : new String[] {"A", "B", "C"}) {
            box.registerStimulus(stim, "stimulus " + stim);
        }
        box.registerResponse("X", "response x");
        box.registerResponse("Y", "response y");
        for (int i = 0; i < rows.length; i += 3) {
            box.addRow(box.parseHistory(rows[i]), rows[i + 1], rows[i + 2]);
        }
        return box;
    }

    /**
     * Calling run() instead of start() keeps the search on this thread, so no join is needed
     * before reading the text.
     */
    private String report(SearchThread<?> thread) {
        StringBuilder text = new StringBuilder();
        thread.addSearchListener(data -> text.append(data));
        thread.run();
        return text.toString();
    }

    @Test
    public void consistency() {
        // For B, row 1 answers X after any history, but row 2 answers Y when A came before, so row
        // 2 is inconsistent; each consistent row is listed with a sequence that reaches it.
        BlackBox box = box("any", "A", "X", "any", "B", "X", "includes A", "B", "Y");
        assertEquals("Consistent rows: [0, 1]\nInconsistent rows: [2]\nUndecided rows: []\n"
                     + "0: A(0:X)\n1: B(1:X)",
                     report(new BackSatConsistencyThread(box)));
    }

    @Test
    public void completeness() {
        // Row 2 only applies when B already occurred, so a first B, as after A here, has no row
        // and is reported as Unspecified.
        BlackBox box = box("any", "A", "X", "any", "C", "X", "includes B", "B", "Y");
        assertEquals("Complete stimuli: [A, C]\nIncomplete stimuli: [B]\nUndecided stimuli: []\n"
                     + "B: A(0:X), B(Unspecified)",
                     report(new BackSatCompletenessThread(box)));
    }

    @Test
    public void independence() {
        // After C and A, both B rows (includes A and includes C) apply. C's two rows are split by
        // including or not including A, so they do not overlap.
        BlackBox box = box("any", "A", "X", "includes A", "B", "X", "includes C", "B", "Y",
                           "includes A", "C", "X", "not includes A", "C", "Y");
        assertEquals("Stimuli with independent rows: [A, C]\nStimuli with dependent rows: [B]\n"
                     + "Undecided stimuli: []\nB: C(4:Y), A(0:X), B(1:X)",
                     report(new IndependenceThread(box)));
    }
}
