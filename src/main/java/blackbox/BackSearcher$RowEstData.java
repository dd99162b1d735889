package blackbox;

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
