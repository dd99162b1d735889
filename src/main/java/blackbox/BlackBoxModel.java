package blackbox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
* TableModel which takes a BlackBox object and turns it into a table
* that can be dsplayed in a GUI. Its undo() and redo() routines will
* fail if there is no undo data available.
*/
public class BlackBoxModel extends AbstractTableModel {

   /**
    * Replaced wholesale by undo(), redo() and replaceBox(), so callers must not cache the result
    * of getBlackBox() across those calls.
    */
   private BlackBox box;
   private boolean unsaved;
   private ArrayList<ErrorListener> errorRecipients;
   private ArrayList<BoxChangeListener> changeRecipients;
   private UndoData undo;

   /** default constructor
    */
   public BlackBoxModel () {
      box = new BlackBox();
      unsaved = false;
      errorRecipients = new ArrayList<ErrorListener>();
      changeRecipients = new ArrayList<BoxChangeListener>();
      // Must follow the assignment of box, since resetUndo() stores a duplicate of the current box
      // as the first undo entry.
      resetUndo();
   }

   /** reset undo information so that it holds only the current box
    */
   private void resetUndo () {
      undo = new UndoData();
      // At most 100 snapshots are kept.
      undo.setLimit(100);
      // A duplicate is stored so later edits to box do not alter the saved snapshot.
      undo.add(box.duplicate());
   }

   /** whether there is undo data available
    */
   public boolean canUndo () { return undo.hasUndoData(); }

   /** whether there is redo data available
    */
   public boolean canRedo () { return undo.hasRedoData(); }

   /** undo method.  PRECONDITION: there must be undo data available.
    * Use canUndo() to see if undoable
    */
   public void undo () {
      // The position in the undo data moves first; a duplicate of undoTop() is shown, so later
      // edits to box do not alter the saved snapshot.
      undo.undo();
      box = undo.undoTop().duplicate();
      // Undoing counts as an unsaved change even if it returns to the saved state.
      altered();
   }

   /** redo method.  PRECONDITION: there must be redo data available.
    * Use canRedo() to see if redoable
    */
   public void redo () {
      undo.redo();
      box = undo.undoTop().duplicate();
      altered();
   }

   /** add a recipient to be notified of errors.  Recipients will receive
    *  these messages as calls to ErrorListener.errorMessage().
    *  @param listener the listener
    */
   public void addErrorListener (ErrorListener listener) {
      errorRecipients.add(listener);
   }

   /** add a recipient to be notified of changes to the underlying
    *  BlackBox.
    *  @param listener the listener
    */
   public void addBoxChangeListener (BoxChangeListener listener) {
      changeRecipients.add(listener);
   }

   /** send a message to all error recipients.
    *  @param message the error message
    */
   private void reportError (String message) {
      for (ErrorListener listener : errorRecipients) {
         listener.errorMessage(message);
      }
   }

   /** access to the underlying BlackBox.
    */
   public BlackBox getBlackBox () { return box; }

   /** whether changes have been made since the last save()
    */
   public boolean needsSaving () { return unsaved; }

   /** notification routine called by the managing object after
    * the table has been successfully saved to disk
    */
   public void saved () { unsaved = false; }

   /** notification routine for the managing object to use when the
    *  table has been modified; records undo data and notifies the
    *  change recipients.
    */
   public void changed () {
      // The snapshot is taken after the edit, so each undo entry holds a state the box has
      // actually been in.
      undo.add(box.duplicate());
      altered();
   }

   private void altered () {
      unsaved = true;
      notifyBoxChangeListeners();
   }

   /** send a message to all change recipients.
    */
   private void notifyBoxChangeListeners () {
      for (BoxChangeListener listener : changeRecipients) {
         listener.boxChanged();
      }
   }

   /** return the name of column c.
    */
   public String getColumnName (int c) {
      switch (c) {
         case 0: return "Row";
         case 1: return "History";
         case 2: return "Stimulus";
         case 3: return "Response";
         default: throw new IllegalArgumentException
                ("Illegal column #" + c);
      }
   }

   /** replace the underlying BlackBox.*/
   public void replaceBox (BlackBox newBox) {
      box = newBox;
      // A replacement box starts clean, with no undo history from the previous box.
      unsaved = false;
      resetUndo();
      notifyBoxChangeListeners();
   }

   /** get number of rows */
   public int getRowCount () { return box.getNumRows(); }

   /** get number of columns */
   public int getColumnCount () { return 4; }

   /** Get object at given row/col coordinates, with history columns printed
    *  as Strings.
    */
   public Object getValueAt (int row, int col) {
      switch (col) {
         // The row number itself is shown, not stored data.
         case 0: return row;
         case 1: return box.getHistory(row).toString();
         case 2: return box.getStimulus(row);
         case 3: return box.getResponse(row);
         default: throw new IllegalArgumentException
                ("Illegal column #" + col);
      }
   }

   /** history, and stimulus and response are editable*/
   public boolean isCellEditable (int row, int col) {
     // Column 0 (the row number) is never editable, and out-of-range rows are rejected here before
     // any box access.
     return row >= 0 && row < getRowCount() &&
              1 <= col && col <= 3;
   }

   /** change the object in the given row and column, if it's
    *  editable (i.e., if column is 1, 2, or 3).
    *  PRECONDITIONS:
    *   -- row and col are valid row/col numbers
    *   -- obj is a properly formatted String
    * Localized error-checking is done here; other error-checking
    * is done in the underlying BlackBox object.  Errors are broadcast to the
    * ErrorListeners stored in this class
    * @throws IllegalArgumentException if the cell is not editable or
    * obj is not a String
    */
   public void setValueAt (Object obj, int row, int col) {
      // Non-editable cells are a caller error and thrown, unlike bad content, which is reported to
      // listeners.
      if (!isCellEditable(row, col))
         throw new IllegalArgumentException
           ("Can't modify (" + row + ", " + col + ")");
      try {
         String s = (String) obj;
         if (col==1) {
            StimulusHistory hist = box.parseHistory(s);
            // A malformed history is reported and the row left unchanged, with no undo entry.
            if (hist.isError()) {
               reportError(hist.toString());
               return;
            }
            else {
               box.setHistory(row, hist);
            }
         }
         else
         if (col==2)
            box.setStimulus(row, s);
         else
            box.setResponse(row, s);
         // Skipped when the setter throws, so a rejected stimulus or response adds no undo entry.
         changed();
      }
      catch (IllegalArgumentException exc) { reportError(exc.getMessage()); }
      catch (ClassCastException exc) {
         // Rethrown as IllegalArgumentException to match the documented contract instead of
         // escaping as a cast failure.
         throw new IllegalArgumentException(
             "Object " + obj + " is not a String");
      }
   }

}
