/*
 * Breadth-first backward search for a stimulus sequence that reaches a target row. A FIFO queue
 * holds nodes, each carrying a sequence plus, for every row on its path, whether that row's
 * history is already matched. Each expandNext call removes the oldest node, enqueues one child per
 * row from preferredRows and records the node's sequence as last. Callers repeat
 * canExpand/expandNext until hasValidLast holds or the queue empties, which searchTest does. Nodes
 * whose sequence starts and ends on the same row are never queued.
 */
package blackbox;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 *
 * Helper class to find stimulus sequence to get a row.
 *
 */
public class BackRowSearcher {
    private BlackBox box;

    // represents a StimulusSeq
    private class Node {
        /**
         * The first entry is this node's own row; the rest are copied from the parent, so a node
         * at depth 2 has 3 entries and its child has 4.
         */
        private LinkedList<RowEstData> rowEstablished;
        private StimulusSeq seq;

        private void initList(int startRow) {
            rowEstablished = new LinkedList<RowEstData>();
            rowEstablished.add(new RowEstData(startRow, false,
                new BasicStimulusSeq()));
        }

        public Node(int startRow) {
            initList(startRow);
            this.seq = new BasicStimulusSeq(box, startRow);
        }

        /**
         * Each parent entry i is paired with the child sequence's sub-sequence from 0 to i; an
         * entry already established is copied without rechecking, so once true it stays true in
         * every descendant.
         */
        public Node(int backRow, Node backer) {
            initList(backRow);
            this.seq = makeChildSeq(backRow, backer.seq);
            int i = 0;
            for (RowEstData prev : backer.rowEstablished) {
                StimulusSubSeq sub = new StimulusSubSeq(this.seq,
                    0, i);
                boolean markedEstablished =
                    prev.established;
                if (!markedEstablished) {
                    markedEstablished =
                        box.getHistory(prev.row).matches(sub);
                }
                rowEstablished.add(
                    new RowEstData(
                        prev.row,
                        markedEstablished,
                        sub));
                i++;
            }
        }
        
        /**
         * Requires length above 1, so a single-row starter is never treated as circular.
         */
        public boolean isCircular() {
            return (this.seq.length() > 1) &&
                (this.seq.rowAt(0) == this.seq.rowAt(this.seq.lastIndex()));
        }

        public int currentRow() {
            return rowEstablished.iterator().next().row;
        }

        public StimulusSeq seq() { return seq; }

        /**
         * Returns the preferred moves of the first unestablished row, in list order, that has any.
         * The first entry is always created unestablished, so the loop has already examined it;
         * reaching the fallback means it had no preferred moves, and its permitted moves are
         * returned.
         */
        public Set<Integer> preferredRows() {
            for (RowEstData r : rowEstablished) {
                if (!r.established) {
                    BackMoves moves = box.getHistory(r.row).backwardsFrom(r.subToHere);
                    if (moves.allPreferred().size() > 0) {
                        return moves.allPreferred();
                    }
                }
            }
            RowEstData first = rowEstablished.iterator().next();
            BackMoves moves = box.getHistory(first.row).backwardsFrom(first.subToHere);
            if (moves.allPreferred().size() > 0) {
                throw new IllegalStateException("This should already have been checked");
            } else {
                return moves.allPermitted();
            }
        }

        @Override
        public String toString() {
            return "rowEstablished: " +
                rowEstablished.toString() + " seq: " + seq;
        }
    }

    private class RowEstData {
        public int row;
        public boolean established;
        public StimulusSeq subToHere;

        public RowEstData(int row, boolean established, StimulusSeq subToHere) {
            this.row = row;
            this.established = established;
            this.subToHere = subToHere;
        }
    }

    /**
     * FIFO order means nodes are expanded in the order they were enqueued, generation by
     * generation.
     */
    private Queue<Node> queue;

    private StimulusSeq last;

    private int numExpanded, numEnqueued;
    
    private static boolean debug = false;

    /**
     * Starts with an empty queue; subclasses must add starters with enqueueStarter before
     * expanding.
     */
    protected BackRowSearcher(BlackBox box) {
        this.box = box;
        queue = new LinkedList<Node>();
        last = null;
        numEnqueued = 0;
        numExpanded = 0;
    }

    public BackRowSearcher(BlackBox box, int targetRow) {
        this(box);
        enqueueStarter(targetRow);
    }

    protected void enqueueStarter(int row) {
        enqueue(new Node(row));
    }

    /**
     * Circular nodes are dropped silently and are not counted in numEnqueued.
     */
    private void enqueue(Node n) {
        if (!n.isCircular()) {
            queue.add(n);
            numEnqueued++;
            if (debug) {
                System.out.println("Enqueuing: " + n);
            }
        }
    }

    public boolean canExpand() {
        return queue.size() > 0;
    }

    /**
     * Requires canExpand(); on an empty queue Queue.remove throws NoSuchElementException. last is
     * updated only after the children are queued.
     */
    public void expandNext() {
        Node n = queue.remove();
        numExpanded++;
        for (Integer newBackRow : n.preferredRows()) {
            enqueue(new Node(newBackRow, n));
        }
        this.last = n.seq;
    }

    /**
     * Hook that subclasses can override to change how a child's sequence is built from the new row
     * and the parent's sequence.
     */
    protected StimulusSeq makeChildSeq(int newBackRow, StimulusSeq parSeq) {
        return new BasicStimulusSeq(box, newBackRow, parSeq);
    }

    /**
    * The number of nodes that have been expanded.
    */
    public int numExpanded() {
        return numExpanded;
    }
    
    /**
    * The number of nodes that have been enqueued.
    */
    public int numEnqueued() {
        return numEnqueued;
    }        

    public StimulusSeq last() { return last; }

    public boolean hasLast() { return this.last != null; }

    /**
     * False before the first expansion, because last starts as null.
     */
    public boolean hasValidLast() {
        if (debug && hasLast() && box.isImpossible(last)) {
            System.out.println(last + " is impossible");
        }
        // The field is tested, not last(), which a subclass may extend past the sequence built.
        return hasLast() && last.isValidUsing(box) && 
            !box.isImpossible(last);
    }

    public BlackBox getBox() {
        return this.box;
    }
    
    public void debug() {
        debug = true;        
    }
    

    /**
     * A non-numeric targetRow makes Integer.parseInt throw NumberFormatException.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage: BackRowSearcher blackbox.yml targetRow [-showall]");
            System.exit(1);
        }
        BlackBox bb = BlackBox.makeFrom(new File(args[0]));
        int targetRow = Integer.parseInt(args[1]);
        BackRowSearcher br = new BackRowSearcher(bb, targetRow);
        if (args.length >= 3 && args[2].equals("-showall")) {
            debug = true;
            System.out.print("Arguments:");
            for (String s : args) {
                System.out.print(" " + s);
            }
            System.out.println();
        }
        searchTest(br);
    }
    
    
    /**
     * Stops at the first valid result or when the queue runs out; in the latter case the last
     * sequence expanded is still printed, even if it is not valid.
     */
    public static void searchTest(BackRowSearcher br) {
        BlackBox bb = br.getBox();
        int loopCount = 0;
        while (br.canExpand() && !br.hasValidLast()) {
            br.expandNext();
            loopCount++;
            if (debug) {
                if (br.hasLast()) {
                    System.out.println("searcher.last(): " + br.last());
                }
                // Safe to call here because expandNext has just run, which always sets last to a
                // non-null sequence.
                System.out.println("bb.getResponseRowNumber(searcher.last()): " + bb.getResponseRowNumber(br.last()));
                System.out.println("loop: " + loopCount + " length: " + br.last().length());
            }
        }
        if (br.hasLast()) { System.out.println(br.last()); }
        System.out.println("number of loops: " + loopCount);
        if (debug) {        
            System.out.println("canExpand: " + br.canExpand());
            System.out.println("hasLast: " + br.hasLast());
            if (br.hasLast()) {
                System.out.println("responseRow: " + bb.getResponseRowNumber(br.last()));
            }
        }
    }
    

}
