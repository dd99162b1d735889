package blackbox;

import java.util.LinkedList;
import java.util.Set;

/**
 * Base of the backward searchers: holds the box searched and builds each child sequence by
 * putting a new row in front of its parent's sequence.
 */
public abstract class BackSearcher
{
	private BlackBox blackbox;

	public BackSearcher(BlackBox blackbox)
	{
		this.blackbox = blackbox;
	}

	/**
	 * The backward search grows sequences from the end, so the new row always goes in front of
	 * parSeq.
	 */
	protected StimulusSeq makeChildSeq(int newRow, StimulusSeq parSeq)
	{
		return new BasicStimulusSeq(blackbox, newRow, parSeq);
	}

	/**
	 * This is inside BackSearcher so that it has access to members
	 * defined there, such as makeChildSeq(), so it is treated as
	 * an inner (non-static) class.
	 */
	class Node
	{
		private LinkedList<RowEstData> rowEstablished;//affects further branching of this Node
		private StimulusSeq seq;
	
		/**
		 * Make a Node when there is no previous Node.
		 * @param newRow new entry in the seq.
		 */
		public Node(int newRow)
		{
			initList(newRow);
			// The first Node's seq holds only newRow.
			seq = new BasicStimulusSeq(blackbox, newRow);
		}
	
		private void initList(int newRow)
		{
			rowEstablished = new LinkedList<RowEstData> ();
			// The current row goes first with an empty subsequence and unestablished; currentRow() and
			// the fallback in preferredRows() rely on it being first.
			rowEstablished.add(new RowEstData(newRow, false, new BasicStimulusSeq()));
		}
	
		/**
		 * Make a Node from a previous Node
		 * @param newRow appended at the end of Node previous.
		 */
		public Node(int newRow, Node previous)
		{	
			initList(newRow);
			// newRow is put in front of previous.seq, so every row already in the sequence moves
			// one place later.
			seq = makeChildSeq(newRow, previous.seq);
			int s = 0;
			for(RowEstData est : previous.rowEstablished)
			{
				// Element s of the previous list is checked against the first s stimuli of the new
				// seq, since each older row sits one step further into the seq.
				StimulusSubSeq subToHere = new StimulusSubSeq(seq, 0, s);
				boolean established = est.established;
				// Once a row is established it stays established, so its history is consulted only
				// while it is still unestablished.
				if(!established)
					established = blackbox.getHistory(est.row).matches(subToHere);
				// The new list is the new current row followed by every row of previous, in the
				// same order, so it grows by one per step.
				rowEstablished.add(new RowEstData(est.row, established, subToHere));
				s++;
			}
		}
	
		/**
		 * True when the seq ends on the row it starts with, i.e. the search has come back to a row
		 * already in front.
		 */
		public boolean isCircular()
		{
			// A single-element seq is never circular, even though its first and last rows are the
			// same.
			return seq.length() > 1 && seq.rowAt(0) == seq.rowAt(seq.lastIndex());
		}
	
		public int currentRow()
		{
			// Reads the first list element, which initList always adds.
			return rowEstablished.iterator().next().row;
		}
	
		public StimulusSeq seq()
		{
			return seq;
		}
	
		/* 
		 * Are any moves from this Node preferred? The first row that is not
		 * yet established and has preferred moves decides them. If no such
		 * row exists, all the moves permitted from the current row are
		 * returned.
		 * @return The set of preferred moves, if any, otherwise the permitted moves.
		 */
		public Set<Integer> preferredRows()
		{
			// The current row comes first and is always unestablished, so its preferred moves win
			// over those of older rows.
			for(RowEstData est : rowEstablished)
				if(!est.established)
				{
					BackMoves moves = blackbox.getHistory(est.row).backwardsFrom(est.subToHere);
					// allPreferred is computed a second time for the return; both calls build the
					// same set.
					if(moves.allPreferred().size() > 0)//intersection of legal and preferred moves
						return moves.allPreferred();
				}
				
			//fall back to the first element of the list, which holds the current row
			RowEstData est = rowEstablished.iterator().next();
			// The first list element always exists, since both constructors add the current row before
			// anything else.
			return blackbox.getHistory(est.row).backwardsFrom(est.subToHere).allPermitted();
		}
	
		public String toString()
		{
			return "rowEstablished: " + rowEstablished.toString() + " seq: " + seq;
		}
	}//inner class Node

	/**
	 * Has a 'row' been established by a seq of stimuli?
	 * A 'row' is identified by a response to some stimulus.
	 * If false, the row is not established by subToHere.
	 * subToHere is the part of the sequence that was checked
	 * against the history of 'row'.
	 */
	class RowEstData
	{
		public int row;
		/**
		 * Once true, this stays true in every Node built from this one.
		 */
		public boolean established;
		/**
		 * For the current row this is empty; otherwise it is the prefix of the Node's seq checked
		 * against row.
		 */
		public StimulusSeq subToHere;
	
		public RowEstData(int row, boolean est, StimulusSeq sub)
		{
			this.row = row;
			this.established = est;
			this.subToHere = sub;
		}
	}
}
