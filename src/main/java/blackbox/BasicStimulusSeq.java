package blackbox;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * A simple implementation of StimulusSeq.
 */
public class BasicStimulusSeq extends StimulusSeq
{
    private ArrayList<String> stimuli;
    private ArrayList<String> responses;
    private ArrayList<Integer> rows;//need not be distinct among themselves
    
    private String description;//readable description of this stim seq, built by buildStr()
    
    public BasicStimulusSeq()
    {
	stimuli = new ArrayList<String> ();
	responses = new ArrayList<String> ();
	rows = new ArrayList<Integer> ();
	buildStr();
    }

    public BasicStimulusSeq(BlackBox box, String sequenceOfStimuli)
    {
	// Every stimulus is resolved against this sequence as it grows, so each response depends on
	// the stimuli parsed before it.
	this();
	Scanner scan = new Scanner(sequenceOfStimuli);
	while(scan.hasNext())
	    addStimulus(box, this, scan.next());
	// The description is rebuilt after parsing, since addStimulus does not refresh it.
	buildStr();
    }
    
    /**
     * Construct a new sequence from a copy of the given seq with one stimulus appended.
     * @param box oracle of the responses.
     * @param seq the new sequence will start with all elements of seq.
     * @param stimulus appended at end of the copy of seq to complete the new seq.
     */
    public BasicStimulusSeq(BlackBox box, StimulusSeq seq, String stimulus)
    {
	stimuli = new ArrayList<String> (seq.length()+1);
	responses = new ArrayList<String> (seq.length()+1);
	rows = new ArrayList<Integer> (seq.length()+1);
	for(int i=0; i<seq.length(); i++)
	{
	    stimuli.add(seq.stimulusAt(i));
	    responses.add(seq.responseAt(i));
	    rows.add(seq.rowAt(i));
	}
	// The response is looked up with the source seq as context, not the copy, so the appended row
	// reflects the history before the new stimulus.
	addStimulus(box, seq, stimulus);
	buildStr();
    }
    
    public BasicStimulusSeq(BlackBox box, int row)
    {
	this(box, row, new BasicStimulusSeq());
    }
    
    /**
     * Make a sequence that contains the given end of the given sequence,
     * with a given start.
     * @param box oracle
     * @param row to start the new sequence.
     * @param endOfSeq used at end of the new sequence.
     */
    public BasicStimulusSeq(BlackBox box, int row, StimulusSeq endOfSeq)
    {
	stimuli = new ArrayList<String> (1+endOfSeq.length());
	responses = new ArrayList<String> (1+endOfSeq.length());
	rows = new ArrayList<Integer> (1+endOfSeq.length());
	
	// The given row becomes element 0 and endOfSeq follows it, so index i of endOfSeq becomes
	// index i+1 here.
	stimuli.add(box.getStimulus(row));
	responses.add(box.getResponse(row));
	rows.add(row);
	for(int i=0; i<endOfSeq.length(); i++)
	{
	    stimuli.add(endOfSeq.stimulusAt(i));
	    responses.add(endOfSeq.responseAt(i));
	    rows.add(endOfSeq.rowAt(i));
	}
	buildStr();
    }
    
    private void addStimulus(BlackBox box, StimulusSeq seq, String stimulus)
    {
	// The response and row are computed before the stimulus is added, so they depend only on the
	// earlier context in seq.
	responses.add(box.getResponse(seq, stimulus));
	rows.add(box.getResponseRowNumber(seq, stimulus));
	stimuli.add(stimulus);
    }

    public int length()
    {
	return stimuli.size();
    }
    
    public String stimulusAt(int index)
    {
	return stimuli.get(index);
    }
    
    public String responseAt(int index)
    {
	return responses.get(index);
    }
    
    public int rowAt(int index)
    {
	return rows.get(index);
    }

    /* (non-Javadoc)
	@see blackbox.StimulusSeq#getSource()
     */
    @Override public BasicStimulusSeq getSource()
    {
	return this;
    }

    /* (non-Javadoc)
	@see blackbox.StimulusSeq#getFullPreHistory()
     */
    @Override public StimulusSeq getFullPreHistory()
    {
	return this;
    }

    /* (non-Javadoc)
	@see blackbox.StimulusSeq#getStartInSource()
     */
    @Override public int getStartInSource()
    {
	return 0;
    }

    /* (non-Javadoc)
	@see blackbox.StimulusSeq#getEndInSource()
     */
    @Override public int getEndInSource()
    {
	// This is -1 for an empty sequence.
	return length()-1;
    }

    /* (non-Javadoc)
	@see blackbox.StimulusSeq#toString()
     */
    @Override public String toString()
    {
	return description;
    }
    
    private void buildStr()
    {
	if(length() == 0)
	{
	    description = "none";
	}
	else
	{
	    StringBuilder str = new StringBuilder();
	    for(int i=0; i<length(); i++)
	    {
		str.append(stimulusAt(i));
		// A negative row is shown as unspecified rather than as row:response. For example, row 3
		// with response "b" after stimulus "a" prints "a(3:b)".
		if(rowAt(i) < 0)
		    str.append("(Unspecified)");
		else
		{
		    str.append("(");
		    str.append(rowAt(i));
		    str.append(":");
		    str.append(responseAt(i));
		    str.append(")");
		}
		if(i<length()-1)
		    str.append(", ");
	    }
	    description = str.toString();
	}
    }
}
