/*
 * Matches a single position whose response equals this history's abbreviation. It can check either
 * a position in a sequence or a row of the box's table.
 */
package blackbox;

import java.util.ArrayList;
import java.util.Set;

/**
   Represents that a particular response is in the sequence.
   
*/
public class ResponseMatchHistory extends SingleMatchHistory {
    
    public ResponseMatchHistory(Interaction inter, BlackBox box) {
        super(inter, box);
    }
    
    protected boolean matchesAt(StimulusSeq seq, int index) {
        return seq.responseAt(index).equals(abbrev());
    }
    
    protected boolean matchesHistAt(int rowNum) {
	return getBox().getResponse(rowNum).equals(abbrev());
    }
    
    protected String makeStr() {
        return "response "+abbrev();
    }
    
    protected void addStimuliInUse(Set<String> set, Set<History> seen) {
	// Adds the stimulus of each table row whose response is this abbreviation; the seen set is not
	// used.
	for(int row : responseRows()) {
	    set.add(getBox().getStimulus(row));
	}
    }
    
    private ArrayList<Integer> responseRows() {
	ArrayList<Integer> res = new ArrayList<Integer>();
	// Scans rows 0 through getNumRows() - 1.
	for(int x=0; x< getBox().getNumRows(); x++) {
	    if(matchesHistAt(x)) {
		res.add(x);
	    }
	}
	return res;
    }
}
