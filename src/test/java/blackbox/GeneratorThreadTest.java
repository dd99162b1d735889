/*
 * Runs GeneratorThread on its own thread over a row searcher and a history searcher for the lamp
 * example, gathers the sequences its listener receives, and checks each one against the box.
 */
package blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Example sequences, generated as the window and the macro window generate them.
 */
public class GeneratorThreadTest {
    /**
     * The listener adds every batch it receives to the list. Because join has a time limit, a slow
     * search gives fewer sequences instead of hanging the test.
     */
    private ArrayList<StimulusSeq> generate(BackRowSearcher searcher, int sought)
        throws InterruptedException {
        ArrayList<StimulusSeq> found = new ArrayList<StimulusSeq>();
        GeneratorThread thread = new GeneratorThread(searcher, sought);
        thread.addGeneratorThreadListener(found::addAll);
        thread.start();
        thread.join(10000);
        return found;
    }

    @Test
    public void sequencesForARowAndForAMacro() throws Exception {
        BlackBox box = BlackBox.makeFrom(new File("examples/lamp.yml"));
        // Asks for two sequences that end in row 2; each must be valid for the box and end with a
        // step that uses row 2.
        ArrayList<StimulusSeq> found = generate(new BackRowSearcher(box, 2), 2);
        assertEquals(2, found.size());
        for (StimulusSeq seq : found) {
            assertTrue(seq.toString(), seq.isValidUsing(box));
            assertEquals(2, seq.rowAt(seq.lastIndex()));
        }
        // isOn is a symbol defined in the lamp file; the one sequence generated for it must be
        // matched by its history.
        StimulusHistory isOn = box.getSymbolHistory("isOn");
        found = generate(new BackHistSearcher(box, isOn), 1);
        assertEquals(1, found.size());
        assertTrue(isOn.matches(found.get(0)));
    }
}
