/*
 * Keeps the two operands of a binary logical combination and offers subclasses two backward
 * traversals built from them: orBackwardsFrom unions the BackMoves each operand gives from the
 * same sequence and flags, and andBackwardsFrom intersects them. Both operands are also passed
 * upward as the children array.
 */
package blackbox;

/** Holds the logical intersection or union of two histories.
  */
public abstract class InterUnionHistory extends StimulusHistory {
    private StimulusHistory one;
    private StimulusHistory two;

    private static boolean debug = false;

    public InterUnionHistory(StimulusHistory one, StimulusHistory two) {
        super(new History[]{one, two});
        this.one = one;
        this.two = two;
    }

    protected StimulusHistory getOne() { return one; }

    protected StimulusHistory getTwo() { return two; }

    protected BackMoves orBackwardsFrom(StimulusSeq current, Flags diff) {
        return BackMoves.union(one.backwardsFrom(current, diff),
                               two.backwardsFrom(current, diff));
    } // end or traverse

    protected BackMoves andBackwardsFrom(StimulusSeq current, Flags diff) {
        return BackMoves.intersection(one.backwardsFrom(current, diff),
                               two.backwardsFrom(current, diff));
    } // end and traverse
} // end class InterUnionHistory
