/*
 * Tests the history language on a box with stimuli A, B and G and responses X, Y and Z. It checks
 * which histories match the sequence A B A and which do not, that histories and symbols survive a
 * YAML round trip, that the backward searchers reach rows guarded by includes and count, that bad
 * input is reported as an error, and which histories are satisfiable.
 */
package blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The operators of the history language, their YAML round trip, the backward moves they give the
 * searchers, and their boolean view.
 */
public class HistoryLanguageTest {
    /**
     * A answers X and B answers Y after any history, while G has no row; later rows use G so they
     * do not overlap these two.
     */
    private BlackBox box() {
        BlackBox box = new BlackBox();
        box.registerStimulus("A", "stimulus a");
        box.registerStimulus("B", "stimulus b");
        box.registerStimulus("G", "stimulus g");
        box.registerResponse("X", "response x");
        box.registerResponse("Y", "response y");
        box.registerResponse("Z", "response z");
        box.addRow(box.parseHistory("any"), "A", "X");
        box.addRow(box.parseHistory("any"), "B", "Y");
        return box;
    }

    /**
     * Asserts that parsing succeeded, so a mistyped history fails here rather than as a false
     * non-match.
     */
    private boolean matches(BlackBox box, String history, String seq) {
        StimulusHistory h = box.parseHistory(history);
        assertFalse(h.toString(), h.isError());
        return h.matches(new BasicStimulusSeq(box, seq));
    }

    @Test
    public void operatorsHaveTheirValueOnSequences() {
        BlackBox box = box();
        // In A B A, A occurs twice, B once and G never, and B answers Y through row 1, so each of
        // these comparisons holds.
        String[] holding = {
            "count A = 2", "count A == 2", "count A <= 2", "count A >= 2", "count A != 1",
            "count A < 3", "count A > 1", "count A + count B = 3", "count A - count B = 1",
            "-count A + 2 = 0", "count A - (count B + 1) = 0", "count stim = 3",
            "count (A:any) = 1", "count (A or B) = 3", "includes B", "not includes G",
            "includes response Y", "only (A or B)"
        };
        for (String h : holding) {
            assertTrue(h, matches(box, h, "A B A"));
        }
        String[] failing = {
            "count A = 1", "count A <= 1", "count A >= 3", "count A != 2", "count A < 2",
            "count A > 2", "-count A = 2", "includes G", "only A", "oneof A"
        };
        for (String h : failing) {
            assertFalse(h, matches(box, h, "A B A"));
        }
        // only A also holds on the empty sequence, where nothing but A occurs.
        assertTrue(matches(box, "only A", "A A"));
        assertTrue(matches(box, "only A", ""));
        assertTrue(matches(box, "oneof (A or B)", "B"));
        assertFalse(matches(box, "oneof (A or B)", "G"));
    }

    @Test
    public void boxWithOperatorsSurvivesYaml() throws Exception {
        BlackBox box = box();
        String[] histories = {
            "count A - (count B + 1) >= -count G", "(only (A or B)):(oneof A)",
            "includes response X",
            "not includes A and count stim == 2", "(count (A:any) != 1) or count A < 2", "twice"
        };
        // The symbol must be registered before the loop parses the history "twice".
        box.registerSymbol("twice", box.parseHistory("count A > 1"));
        for (String h : histories) {
            box.addRow(box.parseHistory(h), "G", "Z");
        }
        BlackBox back = BlackBox.makeFrom(box.toYAML());
        assertEquals("count A > 1", back.getSymbolHistory("twice").toString());
        assertEquals("stimulus a", back.getStimulusName("A"));
        assertEquals("response y", back.getResponseName("Y"));
        for (int row = 0; row < box.getNumRows(); row++) {
            assertEquals(box.getHistory(row).toString(), back.getHistory(row).toString());
        }
        // The first added history is row 2, after the two rows from box(), and it comes back
        // exactly as written, nested parentheses and unary minus included.
        assertEquals(histories[0], back.getHistory(2).toString());
        String yaml = back.toYAML();
        // Writing out a reloaded box must give the same YAML as the box it was read from.
        assertEquals(yaml, BlackBox.makeFrom(yaml).toYAML());
    }

    /**
     * Expands until the last sequence is valid or nothing is left to expand; the assert fails if
     * the search runs out.
     */
    private StimulusSeq search(BackRowSearcher searcher) {
        while (searcher.canExpand() && !searcher.hasValidLast()) {
            searcher.expandNext();
        }
        assertTrue(searcher.hasValidLast());
        return searcher.last();
    }

    @Test
    public void searcherReachesRowsGuardedByIncludes() {
        BlackBox box = box();
        // This row needs an earlier X response, and only row 0 gives X, so row 0 is the only
        // preferred backward move.
        int guarded = box.addRow(box.parseHistory("includes response X"), "G", "Z");
        int negated = box.addRow(box.parseHistory("includes B and not includes A"), "G", "Y");
        assertEquals(new TreeSet<Integer>(Arrays.asList(0)),
                     box.getHistory(guarded).backwards().allPreferred());
        // Stepping back through row 0 would put A into the history, so not includes A must not
        // permit it.
        assertFalse(box.parseHistory("not includes A").backwards().allPermitted().contains(0));

        StimulusSeq seq = search(new BackRowSearcher(box, guarded));
        assertEquals("A(0:X), G(2:Z)", seq.toString());
        seq = search(new BackRowSearcher(box, negated));
        assertEquals("B(1:Y), G(3:Y)", seq.toString());
    }

    @Test
    public void searcherReachesRowsGuardedByCounts() {
        BlackBox box = box();
        int only = box.addRow(box.parseHistory("(count A >= 1) and only A"), "G", "Z");
        // Only row 1 gives Y, so two Y responses need B twice before G.
        int twice = box.addRow(box.parseHistory("count response Y >= 2"), "G", "Y");
        assertEquals("A(0:X), G(2:Z)", search(new BackRowSearcher(box, only)).toString());
        assertEquals("B(1:Y), B(1:Y), G(3:Y)", search(new BackRowSearcher(box, twice)).toString());
        assertEquals("A(0:X)",
                     search(new BackHistSearcher(box, box.parseHistory("only A"))).toString());
    }

    @Test
    public void parserReportsInputItCannotRead() {
        // Besides the empty history, this checks the Squirrel parser directly: a rule for "a" must
        // reject "ab", and with <y> excluded from <x>, "a" must still parse while "b", which <y>
        // matches, must not.
        assertTrue(box().parseHistory("").isError());
        Squirrel literal = new Squirrel();
        literal.addRule("<s>", new String[][]{{"a"}});
        assertTrue(literal.parse("ab").isError());
        Squirrel excluder = new Squirrel();
        excluder.addRule("<s>", new String[][]{{"<x>"}});
        excluder.addExcluder("<x>", "<y>");
        excluder.addRule("<y>", new String[][]{{"b"}});
        assertFalse(excluder.parse("a").isError());
        assertTrue(excluder.parse("b").isError());
    }

    @Test
    public void satisfiabilityOfHistories() {
        BlackBox box = box();
        // Each of the first three histories contradicts itself, so its boolean form has no
        // satisfying assignment.
        assertFalse(box.parseHistory("includes A and not includes A").getSatExpr().isSatisfiable());
        assertFalse(box.parseHistory("not (A or not A)").getSatExpr().isSatisfiable());
        assertFalse(box.parseHistory("not any").getSatExpr().isSatisfiable());
        assertTrue(box.parseHistory("A and not (B or A:B)").getSatExpr().isSatisfiable());
    }
}
