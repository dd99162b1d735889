/*
 * Search node that pairs a stimulus sequence with a priority value and is ordered by that value in
 * a PriorityQueue. The value is the sequence length plus a subclass heuristic. Integer.MAX_VALUE
 * marks a sequence the box rules impossible or that the heuristic cannot complete. nextFromQueue
 * polls the lowest node, queues its one-step extensions and returns its sequence.
 */
package blackbox;

import java.util.PriorityQueue;

public abstract class PriorityNode implements Comparable<PriorityNode> {
    private int value;
    private StimulusSeq seq;
    private BlackBox box;

    public PriorityNode(BlackBox box, StimulusSeq seq) {
	// box and seq are filled in first because estimate reads both.
	this(box, seq, Integer.MAX_VALUE);
	resetValue(estimate(seq));
    }
    public PriorityNode(BlackBox box, StimulusSeq seq, int val) {
	this.box = box;
	this.value=val;
	this.seq=seq;
    }
    public BlackBox getBox() {
	return box;
    }

    public static StimulusSeq nextFromQueue(PriorityQueue<PriorityNode> queue) {
	// The queue must not be empty, or poll returns null and the next call throws.
	PriorityNode node = queue.poll();
	node.addSuccessorsTo(queue);
	return node.getSeq();
    }

    protected abstract PriorityNode makeNew(StimulusSeq seq);
    public void addSuccessorsTo(PriorityQueue<PriorityNode> queue) {
	for(String ab : box.getStimulusTable().getAllAbbrev()) {
	    // Builds one successor per registered stimulus abbreviation, each being this sequence
	    // extended by that stimulus.
	    PriorityNode node = makeNew(new BasicStimulusSeq(box, getSeq(), ab));
	    // unreachable successors are not queued
	    if(node.getValue() < Integer.MAX_VALUE) {
		queue.add(node);
	    }
	}
    }

    public int estimate(StimulusSeq seq) {
	if(box.isImpossible(seq)) {
	    return Integer.MAX_VALUE;
	}
	else {
	    int h = heuristic(seq);
	    // Length 3 with heuristic 2 gives 5. MAX_VALUE is passed through rather than added to, so
	    // it cannot overflow.
	    return h== Integer.MAX_VALUE ? Integer.MAX_VALUE : seq.length() + h;
	}
    }
    public abstract int heuristic(StimulusSeq seq);

    public void resetValue(int val) {
	value=val;
    }
    public int compareTo(PriorityNode o) {
	return value-o.value;
    }
    public int getValue() {
	return value;
    }
    public int getHPrime() {
	// Recovers the heuristic part of the value.
	return value-seq.length();
    }

    /**
     * Nodes count as equal when their values match, even if their sequences differ.
     */
    public boolean equals(Object o) {
	if(o instanceof PriorityNode) {
	    return compareTo((PriorityNode)o)==0;
	}
	else {
	    return false;
	}
    }

    public StimulusSeq getSeq() {
	return seq;
    }
    public String toString() {
	return "Value: "+value+" History: "+getSeq();
    }
}
