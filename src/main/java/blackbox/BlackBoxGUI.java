package blackbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
   The main window of the black box editor.
*/
public class BlackBoxGUI extends JFrame
   implements ActionListener,ErrorListener,BoxChangeListener
{
   // Constants

   private static final boolean debugNull = false;

   // Instance Variables

   /** The field used to enter the history when filling a new row. */
   private JTextField historyField = new JTextField(20);

   /** The field used to enter the current stimulus when information is entered for 
       a new row. */
   private JTextField stimulusField = new JTextField(10);

   /** The field used to enter the response when a new row is added. */
   private JTextField responseField = new JTextField(10);

   /** The <code>BlackBox</code> to view in a table. */
   private BlackBoxModel boxModel = new BlackBoxModel();

   /** The table used to display the history of the current black box. */
   private JTable table = new JTable(boxModel);

   /** The scroll pane holding the table. */
   private JScrollPane tableScroller = new JScrollPane(table);

   /** The GUI used to view and create a prototype. */
   private JFrame prototypeWindow;

   /** The GUI used to edit stimuli and responses. */
   private StimResEditor stimResWindow;

   /** The GUI used to edit macros. */
   private MacroEditor macroWindow;

   /** The GUI used to view all stimuli, responses, or macros. */
   private Viewer typeView;

   /** Creates a new black box. */
   private JMenuItem newBox = new JMenuItem("New"); 

   /** Loads a black box from a file. */
   private JMenuItem loadBox = new JMenuItem("Open");

   /** Exports an HTML representation of the current black box. */
   private JMenuItem export = new JMenuItem("Export");

   /** Exports an HTML representation of the current black box to the specified file. */
   private JMenuItem exportAs = new JMenuItem("Export as...");

   /** Saves the current black box to the default file name. */
   private JMenuItem saveBox = new JMenuItem("Save");

   /** Saves the current black box to a user-specified file name. */
   private JMenuItem saveAsBox = new JMenuItem("Save as...");

   /** Quits the system. */
   private JMenuItem quit = new JMenuItem("Exit");

   /** Undoes the last modification to the <code>BlackBox</code>. */
   private JMenuItem undo = new JMenuItem("Undo");

   /** Views the history of a user-specified row. */
   private JMenuItem showHist = new JMenuItem("View");

   /** Generates a history entry for a user-specified back-row. */
   private JMenuItem makeOneExample = 
      new JMenuItem("Generate one example sequence for a row");

   /** Generates multiple histories for a user-specified back row. */
   private JMenuItem makeManyExamples = 
      new JMenuItem("Generate multiple example sequences for a row");

   /** Creates a prototype history. */
   private JMenuItem makePrototype = new JMenuItem("Create test prototype");

   /** Checks the current black box for internal consistency */
   private JMenuItem consistBackwards = new JMenuItem("Check consistency");

   /** Checks the current black box for completeness */
   private JMenuItem completeBackwards = new JMenuItem("Check completeness");

   /** Checks the current black box for independence */
   private JMenuItem independentBackwards = new JMenuItem("Check independence");

   /** Responsible for generating one or more sample histories. */
   private GenHandler genHandler = new GenHandler();

   /** Responsible for executing and showing backwards search for
       consistency in a separate thread. */
   private ConsistencyHandler consistChecker = new ConsistencyHandler();

   /** Responsible for showing the results of backwards search for
       completeness in a separate thread. */
   private CompletenessHandler completeChecker = new CompletenessHandler();

   /** Responsible for showing the results of the independence search
       in a separate thread. */
   private IndependenceHandler independentChecker = new IndependenceHandler();

   /** Gives information on how to write histories. */
   private JMenuItem howTo = new JMenuItem("How to write histories");

   /** Prints all syntax elements of the language. */
   private JMenuItem showSyntax = new JMenuItem("Show all syntax elements");

   /** Looks up a specific syntax element. */
   private JMenuItem findSyntax = new JMenuItem("Look up a syntax element");

   // Buttons

   /** Button to add a row. */
   private JButton addRow = new JButton("Add row");

   /** Button to delete the selected row. */
   private JButton delRow = new JButton("Delete row");

   /** Button to stop the current backwards search. */
   private JButton stopSearch = new JButton("Stop search");

   /** Button to check the status of the current search. */
   private JButton searchStatus = new JButton("Check search status");

   /** Button to clear the output field */
   private JButton clearField = new JButton("Clear output");

   /** Button to create a prototype. */
   private JButton protoT;

   /** Button to check completeness, consistency, and independence. */
   private JButton compButton;

   /** Adds a stimulus. */
   private JButton stimAdd;

   /** Removes the selected stimulus. */
   private JButton stimRemove;

   /** Edits the selected stimulus. */
   private JButton stimEdit;

   /** Views all stimuli. */
   private JButton stimView;

   /** Adds a response. */
   private JButton resAdd;

   /** Removes the selected response. */
   private JButton resRemove;

   /** Edits the selected response. */
   private JButton resEdit;

   /** Views all responses. */
   private JButton resView;

   /** Adds a macro/symbol. */
   private JButton macAdd;

   /** Removes the selected macro/symbol. */
   private JButton macRemove;

   /** Edits the selected macro/symbol. */
   private JButton macEdit;

   /** Shows all macros. */
   private JButton macView;

   /** Adds a impossible history. */
   private JButton impAdd;

   /** Removes the selected impossible history. */
   private JButton impRemove;

   /** Edits the selected impossible history. */
   private JButton impEdit;

   ///// 
   // Window elements associated with stimuli, responses, macros, and impossible
   // histories

   private DefaultListModel stimModel = new DefaultListModel();
   private DefaultListModel resModel = new DefaultListModel();
   private DefaultListModel macModel = new DefaultListModel();
   private DefaultListModel impModel = new DefaultListModel();

   /** The list for stimuli. */
   private JList stimList = new JList(stimModel);

   /** The list for responses. */
   private JList resList = new JList(resModel);

   /** The list for macros. */
   private JList macList = new JList(macModel);

   /** The list for impossible histories. */
   private JList impList = new JList(impModel);

   /** JScrollPane for stimulus list. */
   private JScrollPane stimPane = 
      new JScrollPane(stimList, 
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

   /** JScrollPane for response list. */
   private JScrollPane resPane = 
      new JScrollPane(resList, 
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

   /** JScrollPane for macro list. */
   private JScrollPane macPane = 
      new JScrollPane(macList, 
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

   /** JScrollPane for impossible history list. */
   private JScrollPane impPane = 
      new JScrollPane(impList, 
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

   /** The text area for viewing messages to the user. */
   private JTextArea messages = new JTextArea(10, 41);

   /** JScrollPane for messages field.  */
   private JScrollPane messageScroller = 
      new JScrollPane(messages,
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    /** The monospaced font used in the interface. */
   private Font courier = new Font("Courier", Font.PLAIN, 12);

   /** The File used for the most recently executed html export command. */
   private File exportFile = null;

   /** The File used for the most recently executed save command or load command. */
   private File currentFile = null;

   /** Used to open saved files. */
   private JFileChooser fileChooser = new JFileChooser();

   /** A simple YAML file filter. */
   private class YAMLFilter extends FileFilter
   {
      public boolean accept(File f)
      {
         // Normalizes capitalization of file for ending comparison
         String lower = f.getName().toLowerCase();

         // Accepts directories and YAML files only
         return f.isDirectory() || lower.endsWith(".yml");
      }

      public String getDescription()
      {
         return "YAML files";
      }
   } 

   /**
      Creates the GUI used to display a table of the current history.
   */
   public BlackBoxGUI()
   {
      // Sets up the main window
      this.setTitle("Black Box Editor");
      this.setSize(725,700);

      // The WindowListener detects the user requesting to close the 
      // window (but this is handled by closing the application)
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      // The window does nothing when closed; Quitter decides whether to exit, so unsaved work can
      // be kept.
      Quitter quitter = new Quitter();
      this.addWindowListener(quitter);

      // The menu bar affords typical GUI operations
      JMenuBar menu = new JMenuBar();
      this.setJMenuBar(menu);

      // Sets up the table
      boxModel.addErrorListener(this);
      // This window is registered before the search handlers, so the display is rebuilt when any
      // handler is told to stop.
      boxModel.addBoxChangeListener(this);
      boxModel.addBoxChangeListener(genHandler);
      boxModel.addBoxChangeListener(consistChecker);
      boxModel.addBoxChangeListener(completeChecker);
      boxModel.addBoxChangeListener(independentChecker);
      // Column 0 is kept narrow, between 50 and 100 pixels.
      TableColumn column = table.getColumnModel().getColumn(0);
      column.setMinWidth(50);
      column.setMaxWidth(100);
      table.setFont(courier);

      // Sets up the file chooser
      fileChooser.setFileFilter(new YAMLFilter());
      fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
          
      // Sets up the "File" menu 
      JMenu file = new JMenu("File");
      menu.add(file);
      newBox.addActionListener(this);
      file.add(newBox);
      loadBox.addActionListener(this);
      file.add(loadBox);
      export.addActionListener(this);
      file.add(export);
      exportAs.addActionListener(this);
      file.add(exportAs);
      saveBox.addActionListener(this);
      file.add(saveBox);
      saveAsBox.addActionListener(this);
      file.add(saveAsBox);
      file.addSeparator();
      quit.addActionListener(quitter);
      file.add(quit);

      // Sets up the "Edit" menu
      JMenu edit = new JMenu("Edit");
      menu.add(edit);
      undo.addActionListener(this);
      edit.add(undo);

      // Sets up the "History" menu, which shows the history associated with a row
      JMenu history = new JMenu("History");
      menu.add(history);
      history.add(showHist);
      showHist.addActionListener(this);

      // Sets up the "Analysis" menu for backwards search
      JMenu search = new JMenu("Analysis");
      menu.add(search);
      search.add(makeOneExample);
      makeOneExample.addActionListener(genHandler);
      search.add(makeManyExamples);
      makeManyExamples.addActionListener(genHandler); 
      search.addSeparator();
      search.add(makePrototype);
      makePrototype.addActionListener(this);
      search.addSeparator();
      consistBackwards.addActionListener(consistChecker);
      search.add(consistBackwards);
      completeBackwards.addActionListener(completeChecker);
      search.add(completeBackwards);
      independentBackwards.addActionListener(independentChecker);
      search.add(independentBackwards);

      // Sets up the "Help" menu.
      JMenu info = new JMenu("Help");
      menu.add(info);
      howTo.addActionListener(this);
      info.add(howTo);
      showSyntax.addActionListener(this);
      info.add(showSyntax);
      findSyntax.addActionListener(this);
      info.add(findSyntax);

      // This draws things using border layout, adding history input field and
      // buttons at the top, the table of the BlackBox in the middle, and
      // on the bottom showing a scrolling text area where results
      // can be shown to the user.
      Container panel = this.getContentPane();
      panel.setLayout(new BorderLayout());
      JPanel pane1 = new JPanel();
      pane1.setLayout(new BorderLayout());
      JPanel pane2 = new JPanel();
      pane2.setLayout(new FlowLayout());
      JPanel pane3 = new JPanel();
      pane3.setLayout(new FlowLayout());
      panel.add(pane1, BorderLayout.NORTH);
      pane1.add(pane2, BorderLayout.NORTH);
      pane1.add(pane3, BorderLayout.SOUTH);

      // pane2 holds the fields used to enter a new row.
      pane2.add(new JLabel("History"));
      
      pane2.add(historyField);
      historyField.setFont(courier);

      pane2.add(new JLabel("Current Stimulus"));
      
      pane2.add(stimulusField);
      stimulusField.setFont(courier);

      pane2.add(new JLabel("Response"));
      
      pane2.add(responseField);
      responseField.setFont(courier);

      // Loads a series of icons for use with the interface
      Image addUp = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("addButtonUp.gif")).
         getScaledInstance(32, 32, 0);
      // This image is loaded and then discarded; the pressed add icon comes from the line below.
      this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("addButttonDown.gif"));
      // The pressed add icon is a rescaled copy of the up icon
      Image addDown = addUp.getScaledInstance(32, 32, 0);
      Image remUp = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("remButUp.gif")).
         getScaledInstance(32, 32, 0);
      Image remDown = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("remButDown.gif")).
         getScaledInstance(32, 32, 0);
      Image editUp = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("editButUp.gif")).
         getScaledInstance(32, 32, 0);
      Image editDown = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("editButDown.gif")).
         getScaledInstance(32, 32, 0);
      Image compUp = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("compButUp.gif")).
         getScaledInstance(32, 32, 0);
      Image compDown = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("compButDown.gif")).
         getScaledInstance(32, 32, 0);
      Image protoUp = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("protoButUp.gif")).
         getScaledInstance(32, 32, 0);
      Image viewUp = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("viewButUp.gif")).
         getScaledInstance(32, 32, 0);
      Image viewDown = 
         this.getToolkit().
         createImage(this.getClass().getClassLoader().getResource("viewButDown.gif")).
         getScaledInstance(32, 32, 0);

      // Sets up the stimulus buttons
      stimAdd = new JButton(new ImageIcon(addUp));
      stimAdd.setBorderPainted(false);
      // The colour has alpha 0, so it is fully transparent behind the icon.
      stimAdd.setBackground(new Color(0, 0, 0, 0));
      stimAdd.setPreferredSize(new Dimension(35, 35));
      stimAdd.setPressedIcon(new ImageIcon(addDown));
      stimAdd.setToolTipText("Add a stimulus");
      stimRemove = new JButton(new ImageIcon(remUp));
      stimRemove.setBorderPainted(false);
      stimRemove.setBackground(new Color(0, 0, 0, 0));
      stimRemove.setPreferredSize(new Dimension(35, 35));
      stimRemove.setPressedIcon(new ImageIcon(remDown));
      stimRemove.setToolTipText("Remove a stimulus");
      stimEdit = new JButton(new ImageIcon(editUp));
      stimEdit.setBorderPainted(false);
      stimEdit.setBackground(new Color(0, 0, 0, 0));
      stimEdit.setPreferredSize(new Dimension(35, 35));
      stimEdit.setPressedIcon(new ImageIcon(editDown));
      stimEdit.setToolTipText("Edit a stimulus");
      stimView = new JButton(new ImageIcon(viewUp));
      stimView.setBorderPainted(false);
      stimView.setBackground(new Color(0, 0, 0, 0));
      stimView.setPreferredSize(new Dimension(35, 35));
      stimView.setPressedIcon(new ImageIcon(viewDown));
      stimView.setToolTipText("View all stimuli");

      // Sets up the response buttons
      resAdd = new JButton(new ImageIcon(addUp));
      resAdd.setBorderPainted(false);
      resAdd.setBackground(new Color(0, 0, 0, 0));
      resAdd.setPreferredSize(new Dimension(35, 35));
      resAdd.setPressedIcon(new ImageIcon(addDown));
      resAdd.setToolTipText("Add a response");
      resRemove = new JButton(new ImageIcon(remUp));
      resRemove.setBorderPainted(false);
      resRemove.setBackground(new Color(0, 0, 0, 0));
      resRemove.setPreferredSize(new Dimension(35, 35));
      resRemove.setPressedIcon(new ImageIcon(remDown));
      resRemove.setToolTipText("Remove a response");
      resEdit = new JButton(new ImageIcon(editUp));
      resEdit.setBorderPainted(false);
      resEdit.setBackground(new Color(0, 0, 0, 0));
      resEdit.setPreferredSize(new Dimension(35, 35));
      resEdit.setPressedIcon(new ImageIcon(editDown));
      resEdit.setToolTipText("Edit a response");
      resView = new JButton(new ImageIcon(viewUp));
      resView.setBorderPainted(false);
      resView.setBackground(new Color(0, 0, 0, 0));
      resView.setPreferredSize(new Dimension(35, 35));
      resView.setPressedIcon(new ImageIcon(viewDown));
      resView.setToolTipText("View all responses");

      // Sets up the macro buttons
      macAdd = new JButton(new ImageIcon(addUp));
      macAdd.setBorderPainted(false);
      macAdd.setBackground(new Color(0, 0, 0, 0));
      macAdd.setPreferredSize(new Dimension(35, 35));
      macAdd.setPressedIcon(new ImageIcon(addDown));
      macAdd.setToolTipText("Add a macro");
      macRemove = new JButton(new ImageIcon(remUp));
      macRemove.setBorderPainted(false);
      macRemove.setBackground(new Color(0, 0, 0, 0));
      macRemove.setPreferredSize(new Dimension(35, 35));
      macRemove.setPressedIcon(new ImageIcon(remDown));
      macRemove.setToolTipText("Remove a macro");
      macEdit = new JButton(new ImageIcon(editUp));
      macEdit.setBorderPainted(false);
      macEdit.setBackground(new Color(0, 0, 0, 0));
      macEdit.setPreferredSize(new Dimension(35, 35));
      macEdit.setPressedIcon(new ImageIcon(editDown));
      macEdit.setToolTipText("Edit a macro");
      macView = new JButton(new ImageIcon(viewUp));
      macView.setBorderPainted(false);
      macView.setBackground(new Color(0, 0, 0, 0));
      macView.setPreferredSize(new Dimension(35, 35));
      macView.setPressedIcon(new ImageIcon(viewDown));
      macView.setToolTipText("View all macros");

      // Sets up the impossible history buttons
      impAdd = new JButton(new ImageIcon(addUp));
      impAdd.setBorderPainted(false);
      impAdd.setBackground(new Color(0, 0, 0, 0));
      impAdd.setPreferredSize(new Dimension(35, 35));
      impAdd.setPressedIcon(new ImageIcon(addDown));
      impAdd.setToolTipText("Add an impossible history");
      impRemove = new JButton(new ImageIcon(remUp));
      impRemove.setBorderPainted(false);
      impRemove.setBackground(new Color(0, 0, 0, 0));
      impRemove.setPreferredSize(new Dimension(35, 35));
      impRemove.setPressedIcon(new ImageIcon(remDown));
      impRemove.setToolTipText("Remove an impossible history");
      impEdit = new JButton(new ImageIcon(editUp));
      impEdit.setBorderPainted(false);
      impEdit.setBackground(new Color(0, 0, 0, 0));
      impEdit.setPreferredSize(new Dimension(35, 35));
      impEdit.setPressedIcon(new ImageIcon(editDown));
      impEdit.setToolTipText("Edit an impossible history");

      // Unlike the other buttons, no pressed icon is set here, because only the up image is loaded
      // for it.
      protoT = new JButton(new ImageIcon(protoUp));
      protoT.setBorderPainted(false);
      protoT.setBackground(new Color(0, 0, 0, 0));
      protoT.setPreferredSize(new Dimension(35, 35));
      protoT.setToolTipText("Create a prototype");

      compButton = new JButton(new ImageIcon(compUp));
      compButton.setBorderPainted(false);
      compButton.setBackground(new Color(0, 0, 0, 0));
      compButton.setPreferredSize(new Dimension(35, 35));
      compButton.setPressedIcon(new ImageIcon(compDown));
      compButton.setToolTipText("Check completeness, consistency, and independence");

      clearField.setToolTipText("Clears the output field");
      addRow.setToolTipText("Adds a row");
      delRow.setToolTipText("Removes a row");
      stopSearch.setToolTipText("Stops the current search");

      pane3.add(addRow);
      pane3.add(delRow);
      pane3.add(stopSearch);
      pane3.add(protoT);
      pane3.add(compButton);
      pane3.add(clearField);
      pane3.add(searchStatus);
      addRow.addActionListener(this);
      delRow.addActionListener(this);
      // Stop is delivered to every handler; each one ignores it when nothing is running.
      stopSearch.addActionListener(genHandler);
      stopSearch.addActionListener(consistChecker);
      stopSearch.addActionListener(completeChecker);
      stopSearch.addActionListener(independentChecker);
      searchStatus.addActionListener(genHandler);

      protoT.addActionListener(this);
      // One click starts all three checks, each in its own thread.
      compButton.addActionListener(consistChecker);
      compButton.addActionListener(completeChecker);
      compButton.addActionListener(independentChecker);

      clearField.addActionListener(this);

      stimAdd.addActionListener(this);
      stimRemove.addActionListener(this);
      stimEdit.addActionListener(this);
      stimView.addActionListener(this);

      resAdd.addActionListener(this);
      resRemove.addActionListener(this);
      resEdit.addActionListener(this);
      resView.addActionListener(this);
      
      macAdd.addActionListener(this);
      macRemove.addActionListener(this);
      macEdit.addActionListener(this);
      macView.addActionListener(this);
      
      impAdd.addActionListener(this);
      impRemove.addActionListener(this);
      impEdit.addActionListener(this);

      // Sets the selection modes of the four lists to ensure only one value
      // may be chosen.
      stimList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      resList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      macList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      impList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      stimList.setFont(courier);
      resList.setFont(courier);
      macList.setFont(courier);
      impList.setFont(courier);

      // West panel holding the stimulus, response, macro and impossible
      // history lists with their buttons
      JPanel pane4 = new JPanel();
      pane4.setLayout(new BoxLayout(pane4, BoxLayout.PAGE_AXIS));

      // Sets up four panels, one for the buttons for stimulus, one for the
      // buttons for responses, one for macros, and one for impossible histories.
      JPanel stimPanel = new JPanel();
      JPanel resPanel = new JPanel();
      JPanel macPanel = new JPanel();
      JPanel impPanel = new JPanel();

      stimPanel.add(new JLabel("Stimuli             "));
      stimPanel.add(stimAdd);
      stimPanel.add(stimRemove);
      stimPanel.add(stimEdit);
      stimPanel.add(stimView);
      
      resPanel. add(new JLabel("Responses        "));
      resPanel. add(resAdd);
      resPanel. add(resRemove);
      resPanel. add(resEdit);
      resPanel. add(resView);

      macPanel.add(new JLabel("Macros             "));
      macPanel.add(macAdd);
      macPanel.add(macRemove);
      macPanel.add(macEdit);
      macPanel.add(macView);
      
      impPanel.add(new JLabel("Impossible History     "));
      impPanel.add(impAdd);
      impPanel.add(impRemove);
      impPanel.add(impEdit);

      // Adds the various panels to this west panel.
      pane4.add(stimPanel);
      pane4.add(stimPane);
      pane4.add(resPanel);
      pane4.add(resPane);
      pane4.add(macPanel);
      pane4.add(macPane);
      pane4.add(impPanel);
      pane4.add(impPane);

      // Sets up the stimulus and response edit window
      stimResWindow = new StimResEditor();

      // Sets up the macro edit window
      macroWindow = new MacroEditor();

      // Sets up the window used to display the complete set of stimuli,
      // responses, and macros of the <tt>BlackBox</tt>
      typeView = new Viewer();

      // The table goes above the message area.
      JPanel bottomPane = new JPanel(new BorderLayout());
      bottomPane.add(tableScroller, BorderLayout.NORTH);
      bottomPane.add(messageScroller, BorderLayout.SOUTH);

      panel.add(pane4, BorderLayout.WEST);
      panel.add(bottomPane);

      messages.setEditable(false);
      messages.setFont(courier);

      // pack() finds a window size appropriate to the component 
      // sizes.
      this.pack();
   }

   /** Ensures that all aspects of the GUI are updated when the BlackBox 
       changes. */
   public void boxChanged()
   {
      redrawTable();
      // All four lists are rebuilt from the box on every change, so any direct additions made
      // earlier are replaced by the box's contents.
      redrawListModel(stimModel, blackBox().getStimulusTable().getAllAbbrev());
      redrawListModel(resModel, blackBox().getResponseTable().getAllAbbrev());
      redrawListModel(macModel, blackBox().getAllSymbols());
      redrawImp();
   }

   /** Rebuilds the derived model for impossible histories. */
   private void redrawImp()
   {
      // Rebuilt in index order so that a list index matches the box's impossible-history index,
      // which remove and edit rely on.
      impModel.removeAllElements();
      for (int i = 0; i < blackBox().numImpossible(); i++)
      {
         String s = blackBox().getImpossibleHistory(i).toString();
         impModel.addElement(s);
      }
   }
   
   private void redrawListModel(DefaultListModel model, Collection<String> items)
   {
      model.removeAllElements();
      for (String item : items) model.addElement(item);
   }

   /** Displays an error in the user interface */
   public void errorMessage(String message)
   {
      // The general notice goes out first, followed by the parser's detail message.
      persistentUserMsg("There is an error in the format, please revise your specification.");
      persistentUserMsg(message);
   }

   /** Abstract support for the three types of search currently supported */
   private abstract class SearchHandler<F>
      implements ActionListener,SearchListener<F>,BoxChangeListener
   {
      private SearchThread<F> thread = null;

      public SearchHandler()
      {
      }

      /** Makes an appropriate search thread */
      protected abstract SearchThread<F> makeThread();

      /** Initiates a search */
      public void startSearch()
      {
         // Only one search per handler may run at a time. The thread field is cleared only by
         // report, so a thread that ends without reporting blocks any later search.
         if (thread == null)
         {
            thread = makeThread();
            // The listener is attached before start so the report cannot be missed.
            thread.addSearchListener(this);
            persistentUserMsg("Searching...");
            thread.start();
         }
         else
         {
            userMsg("Cannot start search; another is already in progress");
         }
      }

      public void actionPerformed(ActionEvent e)
      {
         // The same handler serves both Stop and the start buttons, so any source other than Stop
         // begins a search.
         if (e.getSource() == stopSearch) stopThread();
         else startSearch();
      }
      
      /** Terminates any new search if the <code>BlackBox</code> changes. */
      public void boxChanged()
      {
         stopThread();
      }

      public void stopThread()
      {
         // terminate only asks the thread to stop. The thread field is still set until report
         // arrives.
         if (thread != null) thread.terminate();
      }

      public void report(SearchData<F> searchData)
      {
         // Clearing the thread allows the next search. Each completed search must call report so
         // that this happens.
         thread = null;
         persistentUserMsg("Nodes expanded: " + searchData.getNodesExpanded());
         persistentUserMsg(searchData.toString());
      }
   }

   /** Handles backwards completeness search. */
   private class CompletenessHandler extends SearchHandler<String>
   {
      protected SearchThread<String> makeThread()
      {
         return new BackSatCompletenessThread(blackBox());
      }
   }

   /** Handles backwards consistency search. */
   private class ConsistencyHandler extends SearchHandler<Integer>
   {
      protected SearchThread<Integer> makeThread()
      {
         return new BackSatConsistencyThread(blackBox());
      }
   }      

   /** Handles backwards independence search. */
   private class IndependenceHandler extends SearchHandler<String>
   {
      protected SearchThread<String> makeThread()
      {
         return new IndependenceThread(blackBox());
      }
   }      

   /**
      Responsible for history generation, in reaction to user actions.
   */
   private class GenHandler
      implements ActionListener,GeneratorThreadListener,BoxChangeListener
   {
      private GeneratorThread thread = null;
      private int row = -1;

      public GenHandler()
      {
      }

      public void actionPerformed(ActionEvent e)
      {
         // Stop, status and row generation all share this listener, so they are told apart by the
         // event source.
         if (e.getSource() == stopSearch) stopThread();
         else if (e.getSource() == searchStatus)
         {
            if (thread != null)
            {
               // Shows progress only while a generation is running; otherwise the status request
               // does nothing.
               persistentUserMsg("Sequences considered: " + thread.getNumAttempts());
               // Also sends any generated results
               thread.sendReport();
            }
         }
         else
         {
            // A non-integer row throws IllegalArgumentException, which escapes this listener
            // because it is not wrapped in the main handler.
            row = getUserInt("Enter row number");
            // Rows are numbered from 0, so valid rows are 0 to getNumRows()-1. For example, with 5
            // rows, 5 is rejected.
            if (row < 0 || row >= blackBox().getNumRows())
            {
               userMsg("Row " + row + " is not present in the black box");
            }
            else
            {
               int numHistories = 1;
               // The single-example item always asks for one history; any other source asks the
               // user for a count.
               if (e.getSource() != makeOneExample)
               {
                  numHistories = getUserInt("Enter number of examples sought");
               }
               BackRowSearcher generator = new BackRowSearcher(blackBox(), row);
               // Starting a new generation stops an earlier one before replacing the reference.
               stopThread();
               thread = new GeneratorThread (generator, numHistories);
               thread.addGeneratorThreadListener(this);
               persistentUserMsg("Generating...");
               thread.start();
            }
         }
      }

      /** Terminates any new search if the <code>BlackBox</code> changes. */
      public void boxChanged()
      {
         stopThread();
      }

       public void stopThread()
      {
         if (thread != null) thread.terminate();
      }

      public void reportFromGenerator(ArrayList<StimulusSeq> histories)
      {
         // Clearing the field means later Stop or status requests ignore this finished thread; a
         // status report or an earlier thread's report leaves it.
         if (Thread.currentThread() == thread) thread = null;
         persistentUserMsg("Number of sequences generated: " + histories.size());
         for (StimulusSeq s : histories) persistentUserMsg(s.toString());
      }      
   }

   /** Returns the <code>BlackBox</code> at the core of the model. */
   private BlackBox blackBox() { return boxModel.getBlackBox(); }

   /** Shows an error message to the user. */
   private void userMsg(String msg) { userMsg(msg, ""); }

   /** Shows either msg or, if empty, an alternate string. */
   private void userMsg(String msg, String secondary)
   {
      // The secondary text is used only when msg is exactly empty; a null msg would throw here.
      if (msg.equals("")) msg = secondary;
      
      JOptionPane.showMessageDialog(null, msg);
   }

   /** Displays a persistent message, and scrolls the message area down so
       that the user will see it. */
   private void persistentUserMsg(String msg)
   {
      messages.append(msg + "\n");
      // Scrolls to the bottom.
      JScrollBar vsb = messageScroller.getVerticalScrollBar();
      // Setting a value past the maximum makes the scroll bar clamp to the bottom, so the newest
      // line is visible.
      vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
   }

   /** Shows a persistent message, replacing an empty message with an
       alternate. */
   private void persistentUserMsg(String msg, String secondary)
   {
      if (msg.equals("")) msg = secondary;
      
      persistentUserMsg(msg);
   }

   /**
      Gets a String entered by the user in response to a query.

      @param query the text of the query
      @return the entered value
      @throws IllegalArgumentException if no text is entered
   */
   private String getUserString(String query)
   {
      String result = JOptionPane.showInputDialog(query);

      // If no text is entered, simply throws an exception
      if (result != null && result.equals("")) 
      {
         throw new IllegalArgumentException("No text entered");
      }

      return result;
   }

   /**
      Gets an integer entered by the user in response to a query, throwing an
      exception if what is entered is not an integer.

      @param query the text of the query
      @return the entered value
      @throws IllegalArgumentException if no text is entered or the
      input is not an integer
   */
   private int getUserInt(String query)
   {
      String result = getUserString(query);

      // A null result from a cancelled dialog also fails to parse, and is reported as "null is not
      // an integer".
      try { return Integer.parseInt(result); }
      catch(NumberFormatException e)
      {
         throw new IllegalArgumentException(result + " is not an integer");
      }
   }

   /**
      @param query the text of the query
      @param title the title of the dialog box
      @return true if the user answered yes
   */
   private boolean userSaysYes(String query, String title)
   {
      int result =
         JOptionPane.showConfirmDialog
         (null, query, title, 
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      // Closing the dialog counts as "no", because only YES_OPTION returns true.
      return result == JOptionPane.YES_OPTION;
   }

   /**
      Edits a single line in a text dialog, throws an exception 
      if no text is entered

      @param title the dialog title
      @param dialogText the text of the dialog
      @return the edited value
      @throws IllegalArgumentException if the edited user text is empty
   */
   private String editSingleLine(String title, String dialogText)
   {
      String result = JOptionPane.showInputDialog(title, dialogText);

      // Cancelling the edit gives null; callers treat that as leaving the value unchanged.
      if (result != null && result.equals(""))
      {
         throw new IllegalArgumentException("No text entered");
      }

      return result;
   }

   /**
      Handles GUI actions to manipulate the <code>BlackBox</code>, displaying any illegal
      actions.
   */
   public void actionPerformed(ActionEvent e)
   {
      // Every IllegalArgumentException from the dialogs and parsing below, including non-integer
      // input, ends up in one message dialog instead of escaping the event thread.
      try
      {
         Object source = e.getSource();
         if (source == addRow) 
         {
            try
            {
               // Parses the history from the text field, then creates a new
               // row using the BlackBox's addRow method.
               StimulusHistory hist = blackBox().parseHistory(historyField.getText());
               // Errors from parsing come back inside the history object rather than as
               // exceptions, so they must be checked here.
               if (hist.isError()) errorMessage(hist.toString());
               else
               {
                  // The box is changed first and the model notified afterwards. Once notified, all
                  // listeners redraw their lists and stop any running search.
                  blackBox().addRow(hist, stimulusField.getText(), responseField.getText());
                  boxModel.changed();
                  // Resets the fields
                  historyField.setText("");
                  stimulusField.setText("");
                  responseField.setText("");
               }
               // Reports malformed row specifications to the user.
            }catch(StringIndexOutOfBoundsException exc){
	    	   // Only StringIndexOutOfBoundsException is mapped to this message. Other parse
	    	   // failures reach the outer handler or the error listener.
	    	   userMsg("There is a problem with the row specifications.  Please enter a "+
	    			   "valid history, stimulus, and response");
	       }
         }
         else if (source == clearField)
         {
            messages.setText("");
         }
         else if (source == delRow)
         {  
            int selectedRow = table.getSelectedRow();

            // A row that is selected but whose deletion the user declines also leads to the "No
            // row selected" message below.
            if (selectedRow == -1 || 
                !userSaysYes("Delete row " + selectedRow + "?", "Delete"))
            {
               userMsg("No row selected. Select a row to delete.");
            }
            else
            {
               blackBox().delRow(selectedRow);
               boxModel.changed();
            }
         }
         else if (source == macAdd)
         {
            String defn = getUserString("Enter macro name");
            // A cancelled dialog returns null and skips the add. An empty entry throws
            // IllegalArgumentException in getUserString, and the outer handler reports it.
            if (defn != null)
            {
               // Duplicate macro names are rejected before any history is asked for, so nothing is
               // registered.
               if (blackBox().symbolRegistered(defn))
                  throw new IllegalArgumentException("Macro " + defn + 
                                                     " already exists");
               // This user may choose between adding a macro based on history or
               // replacing an existing history with a macro.
               if (source == macAdd)
               {
                  String hist = getUserString("Enter history");

                  // Parses the history and registers the symbol.
                  StimulusHistory h = blackBox().parseHistory(hist);
                  if (h.isError()) errorMessage(h.toString());
                  else
                  {
                     blackBox().registerSymbol(defn, h);
                     macModel.addElement(defn);
                     JScrollBar vsb = macPane.getVerticalScrollBar();
                     vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
                  }
               }
               else
               {
                  int row = getUserInt("Copy history from row #");
                  blackBox().registerSymbol(defn, blackBox().getHistory(row));
                  if (userSaysYes("Replace rule history with " + defn + "?", "Replace"))
                  {
                     blackBox().setHistory(row, blackBox().makeSymbolHistory(defn));
                  }
               }
               
               boxModel.changed();
            }
         }
         else if (source == macEdit)
         {
            if (macList.getSelectedValue() == null)
            {
               persistentUserMsg("No macro selected. Select a macro to edit");
            }
            else
            {
               macroWindow.setVisible(true);
               macroWindow.startUp();
            }
         }
         else if (source == macView)
         {
            typeView.setVisible(true);
            typeView.startUp("Macros", macList);
         }
         else if (source == stimView)
         {
            typeView.setVisible(true);
            typeView.startUp("Stimuli", stimList);
         }
         else if (source == resView)
         {
            typeView.setVisible(true);
            typeView.startUp("Responses", resList);
         }
         else if (source == resAdd || source == stimAdd)
         {
            String name = getUserString("Enter name");
            if (name != null)
            {
               // The description may be null if the dialog is cancelled. It is passed to
               // registration unchecked.
               String defn = getUserString("Enter description");
               // A NullPointerException during registration is swallowed. In that case the name is
               // not added to the list model and no change event is sent.
               try
               {
                  // Distinguishes between adding a response and a stimulus.
                  if (source == stimAdd)
                  {
                     blackBox().registerStimulus(name, defn);
                     stimModel.addElement(name);
                     JScrollBar vsb = stimPane.getVerticalScrollBar();
                     vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
                  }
                  else
                  {
                     blackBox().registerResponse(name, defn);
                     resModel.addElement(name);
                     JScrollBar vsb = resPane.getVerticalScrollBar();
                     vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
                  }
                  
                  boxModel.changed();
                  this.repaint();

               }
               // Silently ignores a NullPointerException during registration.
               catch(NullPointerException exc){
               }
            }
         }
         else if (source == stimRemove)
         {
            if (stimList.getSelectedValue() == null)
            {
               userMsg("No stimulus selected. Select a stimulus to delete.");
            }
            else
            {
               String s = stimList.getSelectedValue().toString();
               blackBox().removeStimulus(stimList.getSelectedValue().toString());
               stimModel.removeElement(s);
               boxModel.changed();
            }
         }
         else if (source == resRemove)
         {
            if (resList.getSelectedValue() == null)
            {
               userMsg("No response selected. Select a response to delete.");
            }
            else
            {
               String r = resList.getSelectedValue().toString();
               blackBox().removeResponse(r);
               resModel.removeElement(r);
               boxModel.changed();
            }
         }
         else if (source == macRemove)
         {
            if (macList.getSelectedValue() == null)
            {
               userMsg("No macro selected. Select a macro to delete.");
            }
            else
            {
               String m = macList.getSelectedValue().toString();
               blackBox().removeSymbol(m);
               macModel.removeElement(m);
               boxModel.changed();
            }
         }
         else if (source == stimEdit || source == resEdit)
         {
            // This if is separate from the chain below, so a stimulus edit still falls through to
            // the response checks. Those checks do nothing for a stimulus source.
            if (source == stimEdit && stimList.getSelectedValue() != null)
            {
               // Shows the interface used to edit the name or description of the
               // selected stimulus.
               stimResWindow.setVisible(true);
               stimResWindow.startUp("s");
            }
            if (source == resEdit && resList.getSelectedValue() != null)
            {
               stimResWindow.setVisible(true);
               stimResWindow.startUp("r");
            }
            else if (source == stimEdit && stimList.getSelectedValue() == null)
            {
               userMsg("No stimulus selected. Select a stimulus to edit");
            }
            else if (source == resEdit && resList.getSelectedValue() == null)
            {
               userMsg("No response selected. Select a response to edit");
            }
         }
         else if (source == impAdd)
         {
            String value = getUserString("Enter impossible history");
            if (value != null)
            {
               // Parses the user's entry, and adds the history to the impossible
               // history data structure and model.
               StimulusHistory hist = blackBox().parseHistory(value);
               if (hist.isError()) errorMessage(hist.toString());
               else
               {
                  blackBox().addImpossibleHistory(hist);
                  impModel.addElement(value);
                  JScrollBar vsb = impPane.getVerticalScrollBar();
                  vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
                  boxModel.changed();
               }
            }
         }
         else if (source == impRemove)
         {
            if (impList.getSelectedValue() != null)
            {
               // First removes from the underlying data structure, then the user's view
               // of that data structure.
               blackBox().delImpossibleHistory(impList.getSelectedIndex());
               // The selection is read again after the box removal. This relies on the list model
               // being untouched until the remove call on this line.
               impModel.remove(impList.getSelectedIndex());
               boxModel.changed();
            }
            else
            {
               userMsg("No impossible history selected. Select an impossible history to remove");
            }
         }
         else if (source == impEdit)
         {
            if (impList.getSelectedValue() != null)
            {
               int index = impList.getSelectedIndex();
               String hist = editSingleLine("Edit impossible", 
                                            (String)impList.getSelectedValue());
               if (hist != null)
               {
                  StimulusHistory h = blackBox().parseHistory(hist);
                  if (h.isError())
                  
                  {
                     userMsg(h.getErrorMsg());
                  }
                  else
                  {
                     // The list shows the edited text exactly as typed, while the box stores the
                     // parsed history. Both are updated at the same index so positions stay in
                     // step.
                     impModel.set(index, hist);
                     blackBox().setImpossibleHistory(index, h);
                     boxModel.changed();
                  }
               }
            }
            else
            {
               userMsg("No impossible history selected. Select an impossible history to edit");
            }
         }
         else if (source == saveAsBox || source == saveBox)
         {
            // Only a plain Save with a known file skips the chooser, and it writes nothing when
            // the model reports no unsaved changes. Save as always asks for a file, even when one
            // is known.
            if (currentFile != null && source != saveAsBox)
            {
               if (!boxModel.needsSaving())
               {
                  persistentUserMsg(currentFile.getName() + " already saved");
                  return;
               }
            }
            else
            {
               int choice = fileChooser.showSaveDialog(this);
               if (choice != JFileChooser.APPROVE_OPTION) return;
               File f = fileChooser.getSelectedFile();
               String fileName = f.getAbsolutePath();
               // Appends ".yml" unless the path already ends with it; a path of 4 characters or
               // fewer always gets the suffix. For example "box" becomes "box.yml", while
               // "box.yml" is kept as is.
               if (fileName.length() < 5 ||
                   !fileName.substring(fileName.length() - 4, fileName.length()).equals(".yml"))
                  f = new File(fileName + ".yml");
               if (f.exists() && !userSaysYes("File exists; overwrite?", "File save")) return;
               currentFile = f;
            }
            try
            {
               PrintWriter toFile = new PrintWriter(new FileWriter(currentFile));
               toFile.println(blackBox().toYAML());
               toFile.close();
               if (toFile.checkError()) throw new IOException("write failed");
               persistentUserMsg("File " + currentFile.getName() + " saved");
               boxModel.saved();
            }
            catch(IOException ioe) 
            {
               userMsg("Sorry, trouble saving " + currentFile.getName());
            }
         }
         else if (source == export || source == exportAs)
         {
            // Export refuses to run while there are unsaved changes, so the HTML always matches
            // the last saved YAML.
            if (boxModel.needsSaving())
            {
               userMsg("You must save the current BlackBox before exporting");
            }
            else
            {
               if (exportFile == null || source == exportAs)
               {
                  int choice = fileChooser.showSaveDialog(this);
                  if (choice != JFileChooser.APPROVE_OPTION) return;
                  File f = fileChooser.getSelectedFile();
                  String fileName = f.getAbsolutePath();
                  // Same suffix rule as for saving, with ".html" and a 6 character minimum. For
                  // example "report" becomes "report.html".
                  if (fileName.length() < 6 ||
                      !fileName.substring(fileName.length() - 5, fileName.length()).equals(".html"))
                     f = new File(fileName + ".html");
                  if (f.exists() && !userSaysYes("File exists; overwrite?", "File save")) return;
                  exportFile = f;
               }
               try
               {
                  PrintWriter toFile = new PrintWriter(new FileWriter(exportFile));
                  toFile.println(blackBox().getHTML());
                  toFile.close();
                  if (toFile.checkError()) throw new IOException("write failed");
                  // A successful export also marks the model as saved. Export is only allowed when
                  // nothing needs saving, so this keeps that state unchanged.
                  boxModel.saved();
               }
               catch(IOException ioe) 
               {
                  userMsg("Sorry, trouble saving " + exportFile.getName());
               }
            }
         }
         else if (source == loadBox)
         {
            // If the user declines to discard unsaved work, loading stops before the file chooser
            // opens.
            if (!passesSavedCheck()) return;
            int choice = fileChooser.showOpenDialog(this);
            if (choice != JFileChooser.APPROVE_OPTION) return;
            File f = fileChooser.getSelectedFile();
            try
            {
               // The file reference is updated only after the box has been built successfully. On
               // an IOException the old box and file are both kept.
               boxModel.replaceBox(BlackBox.makeFrom(f));
               currentFile = f;
               messages.setText("");
            }
            catch(IOException ioe) 
            {
               userMsg("Sorry, trouble opening " + 
                               f.getName());
            }
         }
         else if (source == newBox)
         {
            if (!passesSavedCheck()) return;
            // Clears both the save and export targets, so the next Save or Export asks for a file
            // again.
            boxModel.replaceBox(new BlackBox());
            currentFile = null;
            exportFile = null;
            messages.setText("");
         }
         else if (source == makePrototype || source == protoT)
         {
            // A fresh prototype window is made each time, so it uses the current stimulus set and
            // an empty history.
            prototypeWindow = new Prototype();
            prototypeWindow.setVisible(true);
         }
         else if (source == showHist)
         {
            // A non-integer entry throws here and is reported by the outer handler. The range of
            // the number is not checked before it is used.
            int rowNum = getUserInt("Enter row #");
            persistentUserMsg(blackBox().getHistory(rowNum).toString());
         }
         else if (source == howTo)
         {
            persistentUserMsg(blackBox().howTo());
         }
         else if (source == showSyntax)
         {
            persistentUserMsg(blackBox().showAllSyntax());
         }
         else if (source == findSyntax)
         {
            String elementName = getUserString("Enter syntax element");
            // An element name that is cancelled (null) is passed to hasSyntax unchecked.
            if (blackBox().hasSyntax(elementName))
            {
               persistentUserMsg(blackBox().findSyntax(elementName));
            }
            else userMsg("Element " + elementName + " is not part of the language");
         }
         else if (source == undo)
         {
            if (boxModel.canUndo())
            {
               boxModel.undo();
            }
            else userMsg("No undo information available");
         }
      }
      catch(IllegalArgumentException iae)
      {
         userMsg(iae.getMessage());
      }
   }

   /** Notifies the table that the contents of the BlackBox have changed. */
   private void redrawTable()
   {
      table.tableChanged(new TableModelEvent(boxModel));
   }

   /** Saves to a user-specified file name. */
   private void save(String fileName)
   {
      try
      {
         File f = new File(fileName);
         if (f.exists() && !userSaysYes("File exists; overwrite?", "File save"))
            return;
         PrintWriter toFile = new PrintWriter(new FileWriter(f));
         toFile.println(blackBox().toYAML());
         toFile.close();
         userMsg("File " + fileName + " saved");
         boxModel.saved();
      }
      catch(IOException ioe) { userMsg("Sorry, trouble saving " + fileName); }
   }

   /**
      A small editor used to modify stimulus/response definitions.
   */
   public class StimResEditor extends JFrame
      implements ActionListener
   {
      private JButton executeChanges = new JButton("Register Changes");
      private JButton close = new JButton("Close editor");
      private JTextField curAbbrev = new JTextField(15);
      private JTextField curFullName = new JTextField(20);
      private String type;
      private String originAbbrev;
      private String originFull;
      private InteractionTable interTable;

      public StimResEditor()
      {
         executeChanges.addActionListener(this);
         close.addActionListener(this);
         JPanel p1 = new JPanel();
         p1.add(new JLabel("Current name: "));
         p1.add(curAbbrev);
         JPanel p2 = new JPanel();
         p2.add(new JLabel("Current description: "));
         p2.add(curFullName);
         JPanel p3 = new JPanel();
         p3.add(executeChanges);
         p3.add(close);
         this.getContentPane().setLayout(new BorderLayout());
         this.getContentPane().add(p1, BorderLayout.NORTH);
         this.getContentPane().add(p2);
         this.getContentPane().add(p3, BorderLayout.SOUTH);
         curAbbrev.setFont(courier);
         curFullName.setFont(courier);
         this.pack();
      }

      /**
       * Expects "s" for stimulus; any other value is treated as a response. The matching list must
       * have a selection, or the null value throws.
       */
      public void startUp(String type)
      {
         this.type = type;
         JList selected;
         if (this.type.equals("s"))
         {
            selected = stimList;
            interTable = blackBox().getStimulusTable();
            setTitle("Editing stimulus " + stimList.getSelectedValue().toString());
         }
         else
         {
            this.setTitle("Editing response " + resList.getSelectedValue().toString());
            selected = resList;
            interTable = blackBox().getResponseTable();
         }
         originAbbrev = selected.getSelectedValue().toString();
         curAbbrev.setText(originAbbrev);
         curFullName.setText(interTable.getLongName(originAbbrev));
         // The original values are kept so that unchanged fields are skipped and a failed edit can
         // be rolled back.
         originFull = curFullName.getText();
      }

      public void actionPerformed(ActionEvent e)
      {
         try
         {
            if (e.getSource() == executeChanges)
            {
               // Selects the list model matching the edited type.
               DefaultListModel model = (type.equals("s") ? stimModel : resModel);
               int index;

               // Relabelling happens before renaming, so the rename below uses the new
               // abbreviation.
               if (!originAbbrev.equals(curAbbrev.getText()))
               {
                  interTable.relabel(originAbbrev, curAbbrev.getText());
                  index = model.indexOf(originAbbrev);
                  model.removeElement(originAbbrev);
                  // The new label goes back at the old position, so the list order stays the same.
                  model.add(index, curAbbrev.getText());
                  boxModel.changed();
                  originAbbrev = curAbbrev.getText();
               }
               if (!originFull.equals(curFullName.getText()))
               {
                  interTable.rename(curAbbrev.getText(), curFullName.getText());
                  originFull = curFullName.getText();
                  boxModel.changed();
               }
            }
            // The window closes and the table reference is dropped for both Register and Close.
            // Only a thrown error keeps it open.
            this.setVisible(false);
            interTable = null;
         }
         catch(IllegalArgumentException iae)
         {
            userMsg("Error: " + iae.getMessage());
            iae.printStackTrace();
            // On failure the fields go back to the last values that were applied.
            curAbbrev.setText(originAbbrev);
            curFullName.setText(originFull);
         }
      }
   }

   /**
      A small editor used to alter a black box macro and generate
      examples of the alterations that are made.
   */
   public class MacroEditor extends JFrame
      implements ActionListener,GeneratorThreadListener
   {
      private JButton genMulti = new JButton("Generate");
      private JButton killGen = new JButton("Kill Gen.");
      private DefaultListModel outputModel = new DefaultListModel();
      private JList outputList = new JList(outputModel);
      private JTextField numGen = new JTextField("1", 5);
      private JTextArea editArea = new JTextArea(10, 25);
      private JButton executeChanges = new JButton("Register Changes");
      private JButton clearOutput = new JButton("Clear");
      private JLabel curHist = new JLabel();
      private JButton close = new JButton("Close editor");
      private JScrollPane outputScroller = new JScrollPane(outputList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      private BackHistSearcher generator;
      private GeneratorThread genThread;
      private String current;

      public MacroEditor()
      {
         setSize(new Dimension(550, 420));
         getContentPane().setLayout(new BorderLayout());
         editArea.setLineWrap(true);
         JPanel rightPane = new JPanel(new FlowLayout());
         rightPane.add(new JLabel("Number to Generate"));
         rightPane.add(numGen);
         rightPane.add(genMulti);
         rightPane.add(killGen);
         rightPane.add(clearOutput);
         executeChanges.addActionListener(this);
         genMulti.addActionListener(this);
         killGen.addActionListener(this);
         close.addActionListener(this);
         clearOutput.addActionListener(this);
         JPanel northPane = new JPanel(new BorderLayout());
         JPanel inputPane = new JPanel();
         inputPane.add(new JLabel("Current History:"));
         inputPane.add(curHist);
         JPanel gridPane = new JPanel(new BorderLayout());
         outputScroller.setPreferredSize(new Dimension(400,160));
         rightPane.setPreferredSize(new Dimension(160,140));
         gridPane.add(outputScroller, BorderLayout.WEST);
         gridPane.add(rightPane, BorderLayout.EAST);
         northPane.add(inputPane, BorderLayout.NORTH);
         northPane.add(gridPane, BorderLayout.CENTER);
         JPanel southPane = new JPanel(new BorderLayout());
         JPanel buttonPane = new JPanel();
         buttonPane.add(executeChanges);
         buttonPane.add(close);
         southPane.add(editArea, BorderLayout.NORTH);
         southPane.add(buttonPane, BorderLayout.SOUTH);
         getContentPane().add(northPane, BorderLayout.NORTH);
         getContentPane().add(southPane, BorderLayout.SOUTH);
         genMulti.setToolTipText("Generates histories for this macro");
         killGen.setToolTipText("Kill history generation");
         executeChanges.setToolTipText("Register changes");
         close.setToolTipText("Closes this editor");
         clearOutput.setToolTipText("Clear the generated histories");
         generator = null;
         numGen.setFont(courier);
         editArea.setFont(courier);
         outputList.setFont(courier);
      }

      public void startUp()
      {
         // Requires a selected macro, which the main window checks before it calls this.
         current = macList.getSelectedValue().toString();
         setTitle("Editing Macro " + current);
         editArea.setText(blackBox().
                          getSymbolHistory(macList.getSelectedValue().
                                           toString()).toString());
         numGen.setText("1");
         curHist.setText(blackBox().
            getSymbolHistory(macList.getSelectedValue().
                             toString()).toString());
         genThread = null;
         generator = null;
         outputModel.removeAllElements();
      }

      private StimulusHistory getCurrentHistory()
      {
         return blackBox().getSymbolHistory(current);
      }

      public void actionPerformed(ActionEvent e)
      {
         Object source = e.getSource();
         if (source == executeChanges)
         {
            String inHist = curHist.getText();
            String eStr = editArea.getText();
            StimulusHistory updated = blackBox().parseHistory(eStr);
            // On a parse error the error lines are shown and the stored history is re-registered
            // from its displayed text, so the macro stays as it was.
            if (updated.isError())
            {
               for (String s : updated.toString().split("\n"))
                  outputModel.addElement(s);
               JScrollBar vsb = outputScroller.getVerticalScrollBar();
               vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
               blackBox().registerSymbol(current,
                                         blackBox().parseHistory(inHist));
               boxModel.changed();
               curHist.setText(inHist);
            }
            else
            {               
               blackBox().registerSymbol(current, updated);
               boxModel.changed();
               curHist.setText(getCurrentHistory().toString());
               close();
            }
         }
         else if (source == genMulti)
         {
            // A Generate while another generation runs on the shared searcher is refused.
            if (genThread != null)
            {
               outputModel.addElement("Generation already in progress");
               return;
            }
            // A non-numeric count throws NumberFormatException, which this listener does not
            // catch.
            int numGenerated = Integer.parseInt(numGen.getText());
            // Above 400 requests, a warning is shown before generating.
            if (numGenerated > 400)
            {
               outputModel.addElement("Generating...");
               outputModel.addElement("This process may take some time");
            }
            // The searcher is built on the first Generate for the macro opened, and reused after.
            if (generator == null)
            {
               generator = new BackHistSearcher(blackBox(),
                                                getCurrentHistory());
            }
            genThread = new GeneratorThread(generator, numGenerated);
            genThread.addGeneratorThreadListener(this);
            genThread.start();
         }
         else if (source == killGen)
         {
            killGenerator();
         }
         else if (source == close)
         {
            close();
         }
         else if (source == clearOutput)
         {
            outputModel.removeAllElements();
            killGenerator();
         }
      }

      public void killGenerator()
      {
         if (genThread != null)
         {
            outputModel.addElement("Generation terminated");
            genThread.terminate();
            JScrollBar vsb = outputScroller.getVerticalScrollBar();
            vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
         }
      }

      /**
       * Stops any running generation before hiding, so no results arrive at a hidden window.
       */
      public void close()
      {
         if (genThread != null)
         {
            genThread.terminate();
            genThread = null;
         }
         outputModel.removeAllElements();
         this.setVisible(false);
      }
      
      public void reportFromGenerator(ArrayList<StimulusSeq> histories)
      {
         genThread = null;
         for (StimulusSeq s : histories)
            outputModel.addElement(s.toString());
      }
   }

   /**
      Shows when the user wants to view the stimuli, responses, and macros
      valid for the current <code>BlackBox</code>.
   */
   public class Viewer extends JFrame
      implements ActionListener,ListSelectionListener
   {
      private JButton close = new JButton("Close");
      private JButton clearField = new JButton("Clear Output");
      private JTextArea outputArea = new JTextArea(10, 25);
      private DefaultListModel typeModel = new DefaultListModel();
      private JList typeList = new JList(typeModel);
      private String type;
      private JScrollPane typePane = new JScrollPane(typeList,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      public Viewer()
      {
         getContentPane().setLayout(new BorderLayout());
         setSize(new Dimension(550, 420));
         outputArea.setLineWrap(true);
         outputArea.setFont(courier);
         JPanel buttonPane = new JPanel();
         buttonPane.add(close);
         close.addActionListener(this);
         typeList.addListSelectionListener(this);
         typeList.setFont(courier);
         buttonPane.add(clearField);
         clearField.addActionListener(this);
         getContentPane().add(typePane, BorderLayout.NORTH);
         getContentPane().add(outputArea);
         getContentPane().add(buttonPane, BorderLayout.SOUTH);
      }

      public void startUp(String type, JList selected)
      {
         this.type = type;
         typeModel.removeAllElements();
         outputArea.setText("");
         setTitle("Viewing all " + this.type);
         Set<String> stuff;
         if (this.type.equals("Macros")) 
            stuff = blackBox().getAllSymbols();
         else if (this.type.equals("Stimuli")) 
            stuff = blackBox().getStimulusTable().getAllAbbrev();
         else stuff = blackBox().getResponseTable().getAllAbbrev();
         for (String s : stuff) typeModel.addElement(s);
         Object selVal = selected.getSelectedValue();
         // Shows the selection from the main list through the shared viewer instance, which is
         // this object.
         if (selVal != null)
            typeView.appendOutput(selVal.toString());
      }

      public void actionPerformed(ActionEvent e)
      {
         Object source = e.getSource();
         if (source == close)
         {
            this.setVisible(false);
            typeModel.removeAllElements();
            outputArea.setText("");
         }
         if (source == clearField) outputArea.setText("");
      }

      public void valueChanged(ListSelectionEvent e)
      {
         // Ignores intermediate events during dragging, so each settled selection is output once.
         if (!e.getValueIsAdjusting()) 
           appendOutput(typeList.getSelectedValue());
      }

      public void appendOutput(Object value)
      {
         if (value != null)
         {
            String noNull = value.toString();
            // The value is checked by length later: if nothing was appended after " = ", the
            // lookup is treated as empty. For example "a = " stays 4 characters and produces the
            // prompt.
            String toAppend = value + " = ";
            int defLength = toAppend.length();
            if (type.equals("Macros"))
               toAppend = toAppend + 
                  blackBox().getSymbolHistory(noNull).toString();
            else if (type.equals("Stimuli"))
               toAppend = toAppend + blackBox().getStimulusName(noNull);
            else if (type.equals("Responses"))
               toAppend = toAppend + blackBox().getResponseName(noNull);
            if (toAppend.length() != defLength)
            {
               outputArea.append(toAppend + "\n");
               return;
            }
         }
         outputArea.append("Please select a value from the list.\n");
      }
   }

   /**
      Used to create and examine an individual sample history.
   */
   private class Prototype extends JFrame
      implements ActionListener
   {
      private static final long serialVersionUID = 1L;
      private JButton[] stimuli;
      private JButton clear;
      private JTextField current;
      private JTable histTable;
      private ProtoTable histModel;
      private JScrollPane histScroll;
      private StimulusSeq hist;

      /** The table is needed to display the history of the test, stimulus by stimulus. */
      private class ProtoTable extends AbstractTableModel
      {
         private ArrayList<String> stimuli;
         private ArrayList<String> responses;
         private ArrayList<Integer> rows;

         public ProtoTable()
         {
            clear();
         }

         public int getColumnCount() { return 4; }

         public int getRowCount() { return stimuli.size(); }

         public String getColumnName(int column)
         {
            switch (column)
            {
            case 0: return "#";
            case 1: return "Stimulus";
            case 2: return "Response";
            case 3: return "Row";
            default: throw new IllegalArgumentException("Illegal column #" + column);
            }
         }

         public Object getValueAt(int row, int column)
         {
            switch (column)
            {
            // The "#" column shows row numbers starting at 1, while column 3 holds the box's row
            // number as given.
            case 0: return row + 1;
            case 1: return stimuli.get(row);
            case 2: return responses.get(row);
            case 3: return rows.get(row);
            default: throw 
                new IllegalArgumentException("Illegal column #" + column);
            }
         }

         public void append(String stimulus, String response, int row)
         {
            stimuli.add(stimulus);
            responses.add(response);
            rows.add(row);
         }

         public void clear()
         {
            stimuli = new ArrayList<String>();
            responses = new ArrayList<String>();
            rows = new ArrayList<Integer>();
         }
      }

      public Prototype()
      {
         setTitle("Prototype");
         setSize(475, 500);
         getContentPane().setLayout(new FlowLayout());
         current = new JTextField(15);
         current.setEditable(false);
         getContentPane().add(new JLabel("Current response"));
         getContentPane().add(current);
         Set<String> s = blackBox().getStimulusTable().getAllAbbrev();
         // One button per stimulus, fixed when the window is made; stimuli added later need a new
         // window.
         stimuli = new JButton[s.size()];
         int i = 0;
         for (String stim : s)
         {
            stimuli[i] = new JButton(stim);
            stimuli[i].addActionListener(this);
            getContentPane().add(stimuli[i]);
            i++;
         }
         hist = new BasicStimulusSeq();
         histModel = new ProtoTable();
         histTable = new JTable(histModel);
         histTable.getColumnModel().getColumn(1).setPreferredWidth(180);
         histTable.getColumnModel().getColumn(2).setPreferredWidth(180);
         histScroll = 
            new JScrollPane(histTable,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         histScroll.setPreferredSize(new Dimension(450, 200));
         histTable.setFont(courier);
         getContentPane().add(histScroll);
         clear = new JButton("Clear history");
         clear.addActionListener(this);
         getContentPane().add(clear);
      }

      public void actionPerformed(ActionEvent e)
      {
         if (e.getSource() == clear)
         {
            histModel.clear();
            hist = new BasicStimulusSeq();
            current.setText("");
         } 
         else if (e.getSource() instanceof JButton)
         {
            String stimAbbrev = ((JButton)e.getSource()).getText();
            int responseRowNum = blackBox().getResponseRowNumber(hist, stimAbbrev);
            // A negative row number means no row matches this history and stimulus, and the
            // history stays unchanged.
            if (responseRowNum < 0) current.setText("No matching row");
            else
            {
               String response = blackBox().getResponse(hist, stimAbbrev);

               // Constructs a new stimulus sequence with the specified stimulus.
               BasicStimulusSeq newSeq = new BasicStimulusSeq(blackBox(), hist, stimAbbrev);

               // If the hypothetical history is impossible, simply displays that
               // information to the user. Otherwise, updates the table and record of the 
               // existing stimuli.
               if (blackBox().isImpossible(newSeq))
                  current.setText("Impossible sequence");
               else
               {
                  histModel.append(stimAbbrev, response, responseRowNum);
                  current.setText(response);
                  hist = newSeq;
                  JScrollBar vsb = histScroll.getVerticalScrollBar();
                  vsb.setValue(vsb.getMaximum() + vsb.getVisibleAmount());
               }
            }
         }
         // Refreshes the table after every button, including Clear and rejected stimuli.
         histTable.tableChanged(new TableModelEvent(histModel));
      }
   }

   /** Returns true if the current BlackBox needs no saving or the user
       agrees to continue without saving. */
   private boolean passesSavedCheck()
   {
       // Passes at once when nothing is unsaved; otherwise the user must agree to lose changes.
       return !boxModel.needsSaving() ||
          userSaysYes("Current Black Box is not saved; continue?", "Input");
   }

   /**
      Closes the program.
   */
   private class Quitter extends WindowAdapter
      implements ActionListener
   {
      public void actionPerformed(ActionEvent e) { close(); }

      public void windowClosing(WindowEvent e) { close(); }

      public void close() 
      { 
         if (passesSavedCheck())
         {
            // Exit happens only after the saved check passes; declining keeps the window open.
            System.exit(0); 
         }
      }
   }     

   /** Creates the GUI. */
   public static void main(String[] b)
      {
         JFrame f = new BlackBoxGUI();
         f.setVisible(true);
      }
}
