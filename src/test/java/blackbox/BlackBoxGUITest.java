/*
 * Drives BlackBoxGUI through its controls: each test opens a fresh window on the event thread,
 * loads examples/lamp.yml where it needs a box, presses buttons and menu items by their field
 * names, answers the option-pane and file-chooser dialogs that follow, and checks the box model,
 * the message area or files written to a temporary folder. Presses are queued with invokeLater so
 * the modal dialogs they open can be found and answered from the test thread, and reads of the box
 * first wait for the event queue to drain.
 */
package blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.MediaTracker;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The editor window, driven as a user drives it: its buttons and menu items are pressed and its
 * dialogs answered.
 */
public class BlackBoxGUITest {
    /**
     * Each test fails after sixty seconds, which bounds the polling loops in waitFor, since they
     * have no limit of their own.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Saved and exported files land in a fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BlackBoxGUI gui;

    /**
     * Swing components are built and shown on the event thread; invokeAndWait returns only once
     * gui is set.
     */
    @Before
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            gui = new BlackBoxGUI();
            gui.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        // Disposes every window, editors and dialogs included, so none of them is found by
        // dialog() in the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Looks only among the fields declared by the owner's own class, not its superclasses; the
     * cast to T is unchecked, so a wrong type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private <T> T get(String name) throws Exception {
        return get(gui, name);
    }

    /**
     * Depth-first collection of every descendant of the given type, the root itself excluded; a
     * match that is also a container is searched inside as well.
     */
    private <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Polls every 20 ms until the probe returns something other than null or Boolean.FALSE, and
     * returns that value.
     */
    private <T> T waitFor(Callable<T> probe) throws Exception {
        while (true) {
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the events already queued have been handled. */
    private void idle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Presses a button or menu item later, on the event thread, so its dialogs can be answered. */
    private void press(AbstractButton button) throws Exception {
        // Returns at once; a modal dialog opened by the click holds the event thread in its own
        // loop until answered, and dialog() then finds it.
        SwingUtilities.invokeLater(button::doClick);
    }

    private void press(String name) throws Exception {
        press((AbstractButton) get(name));
    }

    /**
     * Takes the first showing JDialog among all windows; option panes and file choosers both
     * appear as one.
     */
    private JDialog dialog() throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /**
     * Answers the next dialog: types text into its field, if any, and presses the button with the
     * given label. Returns the dialog's message.
     */
    private String answer(String text, String label) throws Exception {
        JDialog dialog = dialog();
        JOptionPane pane = find(dialog, JOptionPane.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // Confirmation and message dialogs have no text field, so the null text passed for
            // them is never set.
            for (JTextField field : find(pane, JTextField.class)) {
                field.setText(text);
            }
            for (JButton button : find(pane, JButton.class)) {
                if (button.getText().equals(label)) {
                    button.doClick();
                }
            }
        });
        // Waits for this dialog to close so that the next call to dialog() does not find it again.
        waitFor(() -> !dialog.isShowing());
        return pane.getMessage().toString();
    }

    private void choose(File file) throws Exception {
        JDialog dialog = dialog();
        JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        // Setting the selection and approving it on the event thread closes the chooser as its
        // approve button would.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> !dialog.isShowing());
    }

    private String messages() throws Exception {
        return this.<JTextArea>get("messages").getText();
    }

    /**
     * Messages accumulate in the area, so the text may be anywhere in it, not only in the latest
     * line.
     */
    private void waitForMessage(String text) throws Exception {
        waitFor(() -> messages().contains(text));
    }

    private BlackBox box() throws Exception {
        // Draining the event queue first lets edits pressed just before reach the model.
        idle();
        return this.<BlackBoxModel>get("boxModel").getBlackBox();
    }

    private void openLamp() throws Exception {
        press("loadBox");
        // Resolved against the working directory, so the tests need examples/lamp.yml under it.
        choose(new File("examples/lamp.yml").getAbsoluteFile());
        idle();
    }

    private void select(String list, Object value) throws Exception {
        JList<?> jlist = get(list);
        // Selects by value without scrolling; the value must equal an element of the list.
        SwingUtilities.invokeAndWait(() -> jlist.setSelectedValue(value, false));
    }

    /** Edits a cell of the table, as its cell editor does. */
    private void edit(int row, int column, String text) throws Exception {
        JTable table = get("table");
        // Column 1 holds the history and column 3 the response, as the tests below use them.
        SwingUtilities.invokeAndWait(() -> table.setValueAt(text, row, column));
    }

    private void selectRow(int row) throws Exception {
        JTable table = get("table");
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /**
     * Matches the exact label; the first match in depth-first order wins, and a missing label
     * fails the test.
     */
    private JButton button(Container root, String text) {
        for (JButton button : find(root, JButton.class)) {
            if (button.getText().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("No button " + text);
    }

    private void addStimulus(String name) throws Exception {
        // Adding a stimulus asks two questions in turn, its name and then its description, and the
        // description given here is the name followed by " pressed".
        press("stimAdd");
        assertEquals("Enter name", answer(name, "OK"));
        assertEquals("Enter description", answer(name + " pressed", "OK"));
        idle();
    }

    private void type(String field, String text) throws Exception {
        JTextField jfield = get(field);
        SwingUtilities.invokeAndWait(() -> jfield.setText(text));
    }

    @Test
    public void opensWithMenusListsAndEveryIcon() throws Exception {
        List<String> menus = new ArrayList<String>();
        for (Component menu : gui.getJMenuBar().getComponents()) {
            menus.add(((JMenu) menu).getText());
        }
        assertEquals("[File, Edit, History, Analysis, Help]", menus.toString());
        int icons = 0;
        for (JButton button : find(gui.getContentPane(), JButton.class)) {
            if (button.getIcon() != null) {
                ImageIcon icon = (ImageIcon) button.getIcon();
                assertEquals(MediaTracker.COMPLETE, icon.getImageLoadStatus());
                assertEquals(32, icon.getIconWidth());
                icons++;
            }
        }
        assertEquals(17, icons);
        assertEquals(4, find(gui.getContentPane(), JList.class).size());
        assertEquals(1, find(gui.getContentPane(), JTable.class).size());
    }

    @Test
    public void fileNewOpenSaveExportAndExit() throws Exception {
        openLamp();
        assertEquals(4, box().getNumRows());
        press("export");
        // Export is given a bare name and writes lamp.html, whose table holds the cells of a row
        // of the lamp box.
        choose(new File(folder.getRoot(), "lamp"));
        idle();
        assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "lamp.html").toPath()))
                   .contains("<td>isOn</td><td>Dim</td><td>Low</td>"));
        press("saveAsBox");
        // Save As adds .yml; the saved file is read back and must give the same YAML as the box in
        // memory.
        choose(new File(folder.getRoot(), "copy"));
        waitForMessage("File copy.yml saved");
        assertEquals(box().toYAML(),
                     BlackBox.makeFrom(new File(folder.getRoot(), "copy.yml")).toYAML());
        // A second Save As to the same name must ask before overwriting, and No is pressed.
        press("saveAsBox");
        choose(new File(folder.getRoot(), "copy"));
        assertEquals("File exists; overwrite?", answer(null, "No"));

        // Nothing has been edited since loading, so undo has no information.
        press("undo");
        assertEquals("No undo information available", answer(null, "OK"));
        // The edit leaves the box unsaved, and Export As refuses until it is saved.
        edit(0, 1, "none");
        press("exportAs");
        assertEquals("You must save the current BlackBox before exporting", answer(null, "OK"));
        press("saveBox");
        // Save writes to the file chosen by Save As; a second "copy.yml saved" message splits the
        // text into three pieces.
        waitFor(() -> messages().split("copy.yml saved").length == 3);
        assertEquals("none", BlackBox.makeFrom(new File(folder.getRoot(), "copy.yml"))
                             .getHistory(0).toString());

        edit(0, 1, "any");
        // With unsaved changes, quitting asks first, and answering No leaves the window showing.
        press("quit");
        assertEquals("Current Black Box is not saved; continue?", answer(null, "No"));
        assertTrue(gui.isShowing());
        // New asks for confirmation, and Yes gives an empty box with no rows.
        press("newBox");
        answer(null, "Yes");
        assertEquals(0, box().getNumRows());
    }

    @Test
    public void editUndo() throws Exception {
        openLamp();
        // Row 3 is the last of the lamp box's four rows; deleting it and undoing restores the
        // count.
        selectRow(3);
        press("delRow");
        assertEquals("Delete row 3?", answer(null, "Yes"));
        assertEquals(3, box().getNumRows());
        press("undo");
        assertEquals(4, box().getNumRows());
    }

    @Test
    public void rowsAddDeleteAndEdit() throws Exception {
        openLamp();
        // A trailing colon is a format error, reported in the message area rather than by a
        // dialog.
        type("historyField", "isOn:");
        type("stimulusField", "Off");
        type("responseField", "Low");
        press("addRow");
        waitForMessage("There is an error in the format");
        type("historyField", "isOn");
        type("stimulusField", "Push");
        // A stimulus missing from the stimulus table is refused with a dialog.
        press("addRow");
        assertEquals("Stimulus Push is not registered", answer(null, "OK"));
        type("stimulusField", "Off");
        // The valid row is inserted at index 2 rather than appended, and the history field is
        // cleared after it.
        press("addRow");
        idle();
        assertEquals("isOn", box().getHistory(2).toString());
        assertEquals("Low", box().getResponse(2));
        assertEquals("", this.<JTextField>get("historyField").getText());
        edit(2, 1, "includes Dim");
        edit(2, 3, "Dark");
        assertEquals("includes Dim", box().getHistory(2).toString());
        assertEquals("Dark", box().getResponse(2));
        selectRow(2);
        press("delRow");
        assertEquals("Delete row 2?", answer(null, "Yes"));
        assertEquals(4, box().getNumRows());
    }

    @Test
    public void stimuliAndResponsesAddRemoveEditView() throws Exception {
        openLamp();
        // Push is added so that an unused stimulus can be removed, while On, used by rows, cannot.
        addStimulus("Push");
        assertEquals("Push pressed", box().getStimulusName("Push"));
        select("stimList", "On");
        press("stimRemove");
        assertEquals("Cannot remove stimulus On; it is in use", answer(null, "OK"));
        select("stimList", "Push");
        press("stimRemove");
        idle();
        assertFalse(box().stimulusRegistered("Push"));

        select("resList", "Low");
        // resEdit opens a separate editor frame whose name and description fields are read by
        // reflection.
        press("resEdit");
        JFrame editor = get("stimResWindow");
        waitFor(editor::isShowing);
        JTextField name = get(editor, "curAbbrev");
        JTextField description = get(editor, "curFullName");
        // A description of "Lo" is refused with a dialog; renaming Low to Dimmed afterwards also
        // changes row 2's response.
        SwingUtilities.invokeAndWait(() -> description.setText("Lo"));
        press(button(editor, "Register Changes"));
        assertEquals("Error: Illegal full name: Lo", answer(null, "OK"));
        // Set and clicked in one invokeAndWait, which would block here if the change opened a
        // dialog.
        SwingUtilities.invokeAndWait(() -> {
            name.setText("Dimmed");
            description.setText("lamp lights at half");
            button(editor, "Register Changes").doClick();
        });
        assertEquals("lamp lights at half", box().getResponseName("Dimmed"));
        assertEquals("Dimmed", box().getResponse(2));

        press("resView");
        idle();
        // The typeView list model shows the responses after the rename.
        assertEquals("[Light, Dark, Dimmed]", get(get("typeView"), "typeModel").toString());
    }

    @Test
    public void macrosAddRemoveViewAndEdit() throws Exception {
        openLamp();
        press("macAdd");
        // A macro is named and then given its history in two dialogs; removing it needs no
        // confirmation.
        assertEquals("Enter macro name", answer("wasOff", "OK"));
        assertEquals("Enter history", answer("any:Off", "OK"));
        idle();
        assertEquals("any:Off", box().getSymbolHistory("wasOff").toString());
        press("macView");
        idle();
        assertEquals("[isOn, wasOff]", get(get("typeView"), "typeModel").toString());
        select("macList", "wasOff");
        press("macRemove");
        idle();
        assertFalse(box().symbolRegistered("wasOff"));

        select("macList", "isOn");
        press("macEdit");
        JFrame editor = get("macroWindow");
        waitFor(editor::isShowing);
        DefaultListModel<?> output = get(editor, "outputModel");
        // numGen is how many sequences Generate seeks; with 2 the output list gets two entries.
        JTextField numGen = get(editor, "numGen");
        SwingUtilities.invokeAndWait(() -> numGen.setText("2"));
        press(button(editor, "Generate"));
        waitFor(() -> output.size() == 2);
        assertEquals("On(0:Light)", output.get(0));
        press(button(editor, "Clear"));
        waitFor(() -> output.size() == 0);
        // A large count keeps generation running long enough to show its warning and to be killed.
        SwingUtilities.invokeAndWait(() -> numGen.setText("100000"));
        press(button(editor, "Generate"));
        waitFor(() -> output.contains("This process may take some time"));
        press(button(editor, "Kill Gen."));
        waitFor(() -> output.contains("Generation terminated"));

        JTextArea history = get(editor, "editArea");
        // Registering any:Off as isOn's history closes the editor; after reopening, the first
        // generated sequence ends with Off.
        SwingUtilities.invokeAndWait(() -> history.setText("any:Off"));
        press(button(editor, "Register Changes"));
        waitFor(() -> !editor.isShowing());
        assertEquals("any:Off", box().getSymbolHistory("isOn").toString());
        select("macList", "isOn");
        press("macEdit");
        waitFor(editor::isShowing);
        press(button(editor, "Generate"));
        waitFor(() -> output.size() == 1);
        assertEquals("On(0:Light), Off(1:Dark)", output.get(0));
    }

    @Test
    public void impossibleHistoriesAddEditRemove() throws Exception {
        openLamp();
        press("impAdd");
        // The lamp box already has one impossible history at index 0, so the new one is at index 1
        // and removing it leaves one.
        assertEquals("Enter impossible history", answer("Dim:Dim", "OK"));
        idle();
        assertEquals("Dim:Dim", box().getImpossibleHistory(1).toString());
        select("impList", "Dim:Dim");
        press("impEdit");
        assertEquals("Edit impossible", answer("On:On", "OK"));
        idle();
        assertEquals("On:On", box().getImpossibleHistory(1).toString());
        select("impList", "On:On");
        press("impRemove");
        idle();
        assertEquals(1, box().numImpossible());
    }

    @Test
    public void historyViewShowsRowHistory() throws Exception {
        openLamp();
        press("showHist");
        // Row 3's history is printed to the message area as "not isOn".
        assertEquals("Enter row #", answer("3", "OK"));
        waitForMessage("not isOn\n");
    }

    @Test
    public void generateExamplesAndStop() throws Exception {
        openLamp();
        press("makeManyExamples");
        // Two examples for row 2 are sought; the report heads the sequences with their count.
        assertEquals("Enter row number", answer("2", "OK"));
        assertEquals("Enter number of examples sought", answer("2", "OK"));
        waitForMessage("Number of sequences generated: 2\nOn(0:Light), Dim(2:Low)\n");
        press("makeOneExample");
        answer("1", "OK");
        waitForMessage("Number of sequences generated: 1\nOn(0:Light), Off(1:Dark)\n");
        // A search for 100000 examples is stopped; each report adds one "Number of sequences
        // generated", so three reports split the text into four pieces.
        press("makeManyExamples");
        answer("0", "OK");
        answer("100000", "OK");
        press("stopSearch");
        waitFor(() -> messages().split("Number of sequences generated").length == 4);
    }

    @Test
    public void prototypeAnswersEachStimulus() throws Exception {
        openLamp();
        addStimulus("Push");
        // The prototype frame is found by its title among all windows.
        press("protoT");
        JFrame proto = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame
                    && ((JFrame) w).getTitle().equals("Prototype")) {
                    return (JFrame) w;
                }
            }
            return null;
        });
        JTextField current = find(proto, JTextField.class).get(0);
        JTable table = find(proto, JTable.class).get(0);
        press(button(proto, "On"));
        idle();
        assertEquals("Light", current.getText());
        press(button(proto, "Dim"));
        idle();
        assertEquals("Low", current.getText());
        assertEquals(2, table.getValueAt(1, 3));
        // Push has no row, so nothing is added and the table keeps two lines.
        press(button(proto, "Push"));
        idle();
        assertEquals("No matching row", current.getText());
        assertEquals(2, table.getRowCount());
        // After clearing, Off as the first stimulus gives an impossible sequence and is not
        // recorded.
        press(button(proto, "Clear history"));
        press(button(proto, "Off"));
        idle();
        assertEquals("Impossible sequence", current.getText());
        assertEquals(0, table.getRowCount());
    }

    @Test
    public void checksReportToMessageAreaAndStop() throws Exception {
        openLamp();
        // compButton runs the consistency, completeness and independence checks, each reporting
        // its groups to the message area.
        press("compButton");
        waitForMessage("Consistent rows: [0, 1, 2, 3]\nInconsistent rows: []\n");
        waitForMessage("Complete stimuli: [Dim, Off, On]\nIncomplete stimuli: []\n");
        waitForMessage("Stimuli with independent rows: [Dim, Off, On]\n");

        addStimulus("Push");
        type("historyField", "includes response Low and not includes On");
        type("stimulusField", "Push");
        type("responseField", "Dark");
        press("addRow");
        press("consistBackwards");
        // Once the text splits into five pieces on "Searching", four searches have started; after
        // half a second, stopping reports the new row 4 as undecided.
        waitFor(() -> messages().split("Searching").length == 5);
        Thread.sleep(500);
        press("stopSearch");
        waitForMessage("Undecided rows: [4]");
    }

    @Test
    public void helpExplainsTheLanguage() throws Exception {
        // Help output goes to the message area, while an unknown syntax element is answered with a
        // dialog.
        press("howTo");
        waitForMessage("A black box  specification  is  a  table");
        press("showSyntax");
        waitForMessage("The list of syntax elements is  : ( ) and or not any none count");
        press("findSyntax");
        assertEquals("Enter syntax element", answer("oneof", "OK"));
        waitForMessage("oneof description: Matches a single stimulus");
        press("findSyntax");
        answer("xor", "OK");
        assertEquals("Element xor is not part of the language", answer(null, "OK"));
    }
}
