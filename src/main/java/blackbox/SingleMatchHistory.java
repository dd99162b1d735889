/*
 * Matches a stimulus sequence only when it has exactly one element that the subclass's matchesAt
 * accepts, and builds backward moves over the box's rows for each combination of the negated and
 * inclusive flags. Subclasses supply two tests: matchesAt checks a position in a sequence, and
 * matchesHistAt checks a row of the box, which decides the rows that get forbidden or strongly
 * preferred.
 */
package blackbox;

/**
 * This class is just a stimulus or a single record. It builds on StimulusHistory
 * with an abstract method matchesAt(seq, n) to test whether the n-th element of seq matches.
 * This class's toString() method just returns the abbreviation.
 */
public abstract class SingleMatchHistory extends StimulusHistory {
  private Interaction single;

  public SingleMatchHistory(Interaction abbrev, BlackBox box) {
    super(box);
    single = abbrev;
  }
  
  protected String abbrev() {
    return single.getAbbreviation();
  }
  
  protected Interaction single() {
    return single;
  }

  @Override
  public boolean matchesHelp(StimulusSeq seq, Memo memo) {
    // Any length other than one fails, so an empty or two-element sequence never matches.
    if (seq.length() != 1) {
      return false;
    }
    else {
      return matchesAt(seq, 0);
    }
  }
  
  protected abstract boolean matchesAt(StimulusSeq seq, int n);
  
  protected abstract boolean matchesHistAt(int row);

  @Override
  public BackMoves backwardsFrom(StimulusSeq seq, Flags flags) {
    BackMoves ret;    
    if (flags.isNegated()) {
      if (flags.isInclusive()) {            
        // Negated and inclusive: if the target already holds a matching element anywhere, every
        // move is forbidden; otherwise all moves are permitted except rows matching the single.
        if (containsSingle(seq)) {
          ret = BackMoves.makeForbidAll(getBox());
        }
        else {
          ret = BackMoves.makePermitAll(getBox());
          forbidSingle(ret);
        }                    
      }      
      else {
        // Negated but not inclusive: every move is preferred only when the target is exactly the
        // single.
        if (seq.length() == 1 && matchesAt(seq, 0)) {
          ret = BackMoves.makePreferAll(getBox());          
        }
        else {
          ret = BackMoves.makePermitAll(getBox());    
        }                
      }
    }
    else {      
      if (flags.isInclusive()) {        
        ret = BackMoves.makePermitAll(getBox());
        if (!containsSingle(seq))
          stronglyPreferSingle(ret);
      }
      else {
        // Not inclusive: matching rows are strongly preferred only from an empty target, since one
        // added element then yields a length-one sequence.
        ret = BackMoves.makeForbidAll(getBox());
        if (seq.length() == 0)
          stronglyPreferSingle(ret);
      }
    }
    return ret;
  }
  
  private boolean containsSingle(StimulusSeq seq) {
    for(int n = 0; n < seq.length(); n++) {
      if (matchesAt(seq, n)) {
        return true;
      }
    }
    return false;
  }
  
  private void stronglyPreferSingle(BackMoves ret) {
    for(int i = 0; i < getBox().getNumRows(); i++) {
      if (matchesHistAt(i)) {
        ret.stronglyPrefer(i);        
      }
    }
  }
    
  private void forbidSingle(BackMoves ret) {
    for(int i = 0; i < getBox().getNumRows(); i++) {
      if (matchesHistAt(i)) {           
        ret.forbid(i);        
      }
    }    
  } 
}
