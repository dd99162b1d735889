package blackbox;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/** Abstract type for history expressions. Singleton, children, and neither
  * are implemented with specialized histories like "NoStimuli".
  * Expressions are traversed generically through their children:
  * stimuliInUse collects the stimuli used by traversing the tree.
  * Each expression type should overwrite makeStr to give a string
  * representing the expression starting at it. Subclasses that override
  * addStimuliInUse should keep traversing the children (stored in
  * 'children', and auto-traversed in the superclass version).
  */
public abstract class History {
    private String str = null;
    private History[] children;

    private BlackBox box;

  /** Template constructor, which shares children and sets box. */
    public History(History[] children) {
        this.children = children;

        // An empty children array throws ArrayIndexOutOfBoundsException here, so leaf expressions
        // must use the BlackBox constructor instead.
        box = children[0].getBox();
        // Every child must share the first child's box, compared by reference; mixing boxes is
        // rejected before the object is used.
        for(History child : children) {
            if(box != child.getBox()) {
                throw new IllegalArgumentException("Children have different black boxes");
            } // end if boxes are different
        } // end for each child
    } // end children constructor

  /** Template constructor for no children. Sets box as appropriate. */
    public History(BlackBox box) {
        this.children = new History[0];
        this.box = box;
    } // end zeroary constructor

    public BlackBox getBox() { return box; }

    /**
     * Equality is by rendered text, so two expressions that print the same are equal even if built
     * from different trees.
     */
    public boolean equals(Object rhs) {
        if(!(rhs instanceof History)) { return false; }
        else { return this.toString().equals(rhs.toString()); }
    } // end equals override

    /**
     * Kept consistent with equals by hashing the same string; each call rebuilds the string via
     * makeStr.
     */
    public int hashCode() { return this.toString().hashCode(); }

    public String toString() { return makeStr(); }
    
    protected abstract String makeStr();

    /**
     * A node is an error if any descendant is; subclasses representing errors override this to
     * report true themselves.
     */
    public boolean isError() {
        for(History child : getChildren()) {
            if(child.isError())
                return true;
        }
        return false;
    }

  /** Finds the first error message in the current history if it has any.
    * If no child has an error, and this doesn't, throw an error! */
    public String getErrorMsg() {
        for(History child : getChildren()) {
            if(child.isError()) {
                return child.getErrorMsg();
            }
        }
        if(this.isError()) {
            return this.toString();
        } else {
            throw new IllegalStateException("No error!");
        }
    } // end find first error

    public History[] getChildren() { return children; }

  /** Returns a set of the stimuli that are used in this history expression. */
    public Set<String> stimuliInUse() {
        Set<String> used = new LinkedHashSet<String>();
        // The explored set stops revisiting a node already seen, relying on string equality, so
        // textually identical subtrees are walked once.
        addStimuliInUse(used, new HashSet<History>());
        return used;
    } // end stimuliInUse

  /** Returns a set of the symbols that are used in this history expression. */
    public Set<String> symbolsInUse() {
        Set<String> used = new LinkedHashSet<String>();
        addSymbolsInUse(used);
        return used;
    } // end symbolsInUse

    protected void addStimuliInUse(Set<String> /* in/out */ used,
                                   Set<History> explored) {
        if(!explored.contains(this)) {
            explored.add(this);
            for(History child : getChildren()) {
                child.addStimuliInUse(used, explored);
            }
        }
    } // end addStimuliInUse

    /**
     * Unlike stimuli collection this walk keeps no explored set, so shared subtrees are traversed
     * every time they appear.
     */
    protected void addSymbolsInUse(Set<String> /* in/out */ used) {
        for(History child : getChildren()) {
            child.addSymbolsInUse(used);
        }
    } // end addSymbolsInUse

    public ErrorHistory findError() {
        // getErrorMsg throws IllegalStateException when nothing is in error, so call this only
        // after isError returns true.
        return new ErrorHistory(this.getErrorMsg(),
                                box);
    } // end findError
} // end class History
