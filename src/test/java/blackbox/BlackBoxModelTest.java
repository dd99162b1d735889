/*
 * Checks that BlackBoxModel's undo and redo step through the states marked by each changed() call,
 * including an edit made after an undo.
 */
package blackbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Edit > Undo, through BlackBoxModel as the window drives it.
 */
public class BlackBoxModelTest {
    @Test
    public void everyChangeCanBeUndone() {
        BlackBoxModel model = new BlackBoxModel();
        model.getBlackBox().registerStimulus("A", "stimulus a");
        model.getBlackBox().registerResponse("R", "response r");
        // Each edit of the box is followed by changed(), and the test expects each call to mark
        // one state that undo can return to.
        model.changed();
        model.getBlackBox().addRow(model.getBlackBox().parseHistory("any"), "A", "R");
        model.changed();
        model.undo();
        assertEquals(0, model.getRowCount());
        model.getBlackBox().addRow(model.getBlackBox().parseHistory("none"), "A", "R");
        model.changed();
        assertEquals(1, model.getRowCount());
        model.undo();
        assertEquals(0, model.getRowCount());
        // The second undo goes back to before the first changed(), so A is no longer registered.
        model.undo();
        assertEquals(false, model.getBlackBox().stimulusRegistered("A"));
        model.redo();
        assertEquals(true, model.getBlackBox().stimulusRegistered("A"));
        assertEquals(0, model.getRowCount());
        assertEquals(true, model.canRedo());
        // Redo restores the row added after the first undo, not the row that undo removed.
        model.redo();
        assertEquals(1, model.getRowCount());
    }
}
