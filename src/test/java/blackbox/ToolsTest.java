/*
 * Runs each command-line tool through its main with System.out redirected to a buffer, then checks
 * the captured text against the lamp example or the tool's built-in examples. It also walks
 * through library use of BlackBox from registering symbols to YAML and HTML output.
 */
package blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;

/**
 * The command-line tools, each through its main, and the library use that BlackBox's class
 * comment shows.
 */
public class ToolsTest {
    /**
     * Relative path, so the tests must run from the project root.
     */
    private static final String LAMP = "examples/lamp.yml";

    /**
     * Lets a static main that throws checked exceptions be passed as a method reference.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    /**
     * Swaps System.out for an autoflushing buffer and restores it in finally, so a failing main
     * cannot leave output redirected for later tests.
     */
    private String output(Main main, String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void blackBoxPrintsBoxSequenceAndHistoryMatch() throws Exception {
        String yaml = new String(Files.readAllBytes(Paths.get(LAMP)));
        // Printing the box without options must reproduce the file's text, apart from trailing
        // whitespace, which trim removes.
        assertEquals(yaml, output(BlackBox::main, LAMP).trim() + "\n");
        assertEquals("On(0:Light), Dim(2:Low), Off(1:Dark), Dim(3:Dark)\n",
                     output(BlackBox::main, LAMP, "-seq", "On", "Dim", "Off", "Dim"));
        // With -hist, the tool prints the sequence built from the stimuli that follow the symbol
        // name, then whether the history matches it.
        assertEquals("On(0:Light), Dim(2:Low)\nmatches? yes\n",
                     output(BlackBox::main, LAMP, "-hist", "isOn", "On", "Dim"));
    }

    @Test
    public void backRowSearcherFindsSequenceEndingInRow() throws Exception {
        // Only contains is checked, because the loop count printed after the sequence can vary.
        assertTrue(output(BackRowSearcher::main, LAMP, "2")
                   .contains("On(0:Light), Dim(2:Low)\nnumber of loops"));
        assertTrue(output(BackRowSearcher::main, LAMP, "1", "-showall")
                   .contains("On(0:Light), Off(1:Dark)\nnumber of loops"));
    }

    @Test
    public void backHistSearcherFindsSequenceHistoryMatches() throws Exception {
        assertTrue(output(BackHistSearcher::main, LAMP, "isOn and includes Dim", "-showall")
                   .contains("Dim(3:Dark), On(0:Light)\nnumber of loops"));
    }

    @Test
    public void historyParserParsesItsExamples() throws Exception {
        // Run without arguments, the tool parses its own example histories, one of which names an
        // unknown stimulus to show the error text.
        String out = output(HistoryParser::main);
        assertTrue(out.contains("StimulusHistory for: \"Home or URLBar\":\nHome or URLBar\n"
                                + "Stimuli in use: Home URLBar\n"));
        assertTrue(out.contains("Macros used: PageShown RequestPending Request\n"));
        assertTrue(out.contains("Error: Unknown stimulus asdflasdf\n"));
    }

    @Test
    public void htmlTableRowReaderItemizesRows() throws Exception {
        String out = output(HTMLTableRowReader::main);
        assertTrue(out.startsWith("itemized: [Home, Home Button]\n"));
        assertTrue(out.contains("itemized: [2, canForward, Forward, ShowLastBack]\n"));
    }

    @Test
    public void boundedInterleaverPrintsPairs() throws Exception {
        // Expected output lists every pair from (0, 0) to (2, 1), with the first value changing
        // slowest.
        assertEquals("(0, 0)\n(0, 1)\n(1, 0)\n(1, 1)\n(2, 0)\n(2, 1)\n",
                     output(BoundedInterleaver::main, "2", "1"));
    }

    @Test
    public void libraryUse() throws Exception {
        // Starts from a reloaded empty box, so the steps below also cover a box read from YAML.
        BlackBox bb = BlackBox.makeFrom(new BlackBox().toYAML());
        bb.registerStimulus("Open", "open a file");
        bb.registerStimulus("Close", "close the file");
        bb.registerResponse("Shown", "file shown");
        bb.registerResponse("SyntaxError", "file cannot be read");
        bb.registerSymbol("isOpen", bb.parseHistory("any:Open:(not includes Close)"));
        // registerSymbols takes history text keyed by symbol name, not parsed histories.
        bb.registerSymbols(Collections.singletonMap("wasOpen", "isOpen:any"));
        assertEquals("isOpen:any", bb.getSymbolHistory("wasOpen").toString());
        assertEquals("any:Open:(not includes Close)", bb.getSymbolHistory("isOpen").toString());
        bb.addRow(bb.parseHistory("isOpen"), "Open", "SyntaxError");
        bb.addRow(bb.parseHistory("any"), "Open", "Shown");
        // A trailing colon with nothing after it must be a parse error.
        assertTrue(bb.parseHistory("Open:").isError());
        // The second Open follows an Open with no Close since, and the expected response is the
        // one from the isOpen row.
        assertEquals("SyntaxError", bb.getResponse(new BasicStimulusSeq(bb, "Open Open")));
        // Close has no row at all, so getResponse returns this marker string.
        assertEquals("!!NO_MATCH!!", bb.getResponse(new BasicStimulusSeq(bb, "Close")));
        BlackBox back = BlackBox.makeFrom(bb.toYAML());
        // After a Close, isOpen no longer holds, so only the any row gives the response, and it
        // still does after a YAML round trip.
        assertEquals("Shown", back.getResponse(new BasicStimulusSeq(back, "Open Close Open")));
        // Each HTML table row gives the row index, history, stimulus and response.
        assertTrue(bb.getHTML().contains("<tr><td>0</td><td>isOpen</td><td>Open</td>"
                                         + "<td>SyntaxError</td></tr>"));
    }
}
