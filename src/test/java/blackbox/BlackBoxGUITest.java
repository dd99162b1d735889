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
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BlackBoxGUI gui;

    @Before
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            gui = new BlackBoxGUI();
            gui.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private <T> T get(String name) throws Exception {
        return get(gui, name);
    }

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
        SwingUtilities.invokeLater(button::doClick);
    }

    private void press(String name) throws Exception {
        press((AbstractButton) get(name));
    }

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
            for (JTextField field : find(pane, JTextField.class)) {
                field.setText(text);
            }
            for (JButton button : find(pane, JButton.class)) {
                if (button.getText().equals(label)) {
                    button.doClick();
                }
            }
        });
        waitFor(() -> !dialog.isShowing());
        return pane.getMessage().toString();
    }

    private void choose(File file) throws Exception {
        JDialog dialog = dialog();
        JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> !dialog.isShowing());
    }

    private String messages() throws Exception {
        return this.<JTextArea>get("messages").getText();
    }

    private void waitForMessage(String text) throws Exception {
        waitFor(() -> messages().contains(text));
    }

    private BlackBox box() throws Exception {
        idle();
        return this.<BlackBoxModel>get("boxModel").getBlackBox();
    }

    private void openLamp() throws Exception {
        press("loadBox");
        choose(new File("examples/lamp.yml").getAbsoluteFile());
        idle();
    }

    private void select(String list, Object value) throws Exception {
        JList<?> jlist = get(list);
        SwingUtilities.invokeAndWait(() -> jlist.setSelectedValue(value, false));
    }

    /** Edits a cell of the table, as its cell editor does. */
    private void edit(int row, int column, String text) throws Exception {
        JTable table = get("table");
        SwingUtilities.invokeAndWait(() -> table.setValueAt(text, row, column));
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
        choose(new File(folder.getRoot(), "lamp"));
        idle();
        assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "lamp.html").toPath()))
                   .contains("<td>isOn</td><td>Dim</td><td>Low</td>"));
        press("saveAsBox");
        choose(new File(folder.getRoot(), "copy"));
        waitForMessage("File copy.yml saved");
        assertEquals(box().toYAML(),
                     BlackBox.makeFrom(new File(folder.getRoot(), "copy.yml")).toYAML());

        press("undo");
        assertEquals("No undo information available", answer(null, "OK"));
        edit(0, 1, "none");
        press("exportAs");
        assertEquals("You must save the current BlackBox before exporting", answer(null, "OK"));
        press("saveBox");
        waitFor(() -> messages().split("copy.yml saved").length == 3);
        assertEquals("none", BlackBox.makeFrom(new File(folder.getRoot(), "copy.yml"))
                             .getHistory(0).toString());

        edit(0, 1, "any");
        press("quit");
        assertEquals("Current Black Box is not saved; continue?", answer(null, "No"));
        assertTrue(gui.isShowing());
        press("newBox");
        answer(null, "Yes");
        assertEquals(0, box().getNumRows());
    }
}
