/*
 * Keeps two stacks of BlackBox states, newest first: add pushes a state and clears the redo stack,
 * undo moves the top undo state onto the redo stack, and redo moves it back.
 */
package blackbox;

import java.util.LinkedList;

public class UndoData {

  private LinkedList<BlackBox> undoStack; //a stack of states
  private LinkedList<BlackBox> redoStack; 
  
  private boolean hasLimit;
  private int limit;
  
  public UndoData() {
    undoStack = new LinkedList<BlackBox>();
    redoStack = new LinkedList<BlackBox>();
  }
  
  public boolean hasLimit() {
    return hasLimit;
  }
  
  public int getLimit() {
    if (!hasLimit()) throw new IllegalStateException();
    return limit;
  }
  
  public void setLimit(int limit_) {
    limit = limit_;
    hasLimit = true;
  }
  
  public boolean hasUndoData() {
    // At least two entries are required, so an undo taken after this check never empties the undo
    // stack.
    return undoStack.size() > 1;
  }
  
  public boolean hasRedoData() {
    // Every entry on the redo stack is a state that was undone, so one entry is enough.
    return redoStack.size() > 0;
  }
  
  public BlackBox undoTop() {  
    return undoStack.get(0);
  }
  
  public BlackBox redoTop() {
    return redoStack.get(0);
  }
  
  public void undo() {
    redoStack.addFirst(undoStack.removeFirst());
  }
  
  public void redo() {
    undoStack.addFirst(redoStack.removeFirst());
  }
  
  public void add(BlackBox state) {
    undoStack.addFirst(state);    
    redoStack = new LinkedList<BlackBox>();
    
    // With no limit set the stack is unbounded; with limit 3, a fourth add drops the oldest state.
    if (hasLimit() && undoStack.size() > limit) {
      undoStack.removeLast();
    }
  }
}
