package blackbox;

import sat.Expr;
import sat.Var;

public abstract class StimulusHistory extends History  {
  //subclasses of this class represent parts of the grammar
  //Class InterUnionHistory corresponds to using "or" in the grammar to join StimulusHistory objects
  
  public static final boolean debug = false;
  private static final boolean debugMatch = false;  
  private static final boolean debugMin = false;
  
  public StimulusHistory(History[] children) {
    super(children);
  }
    
  public StimulusHistory(BlackBox board) {
    super(board);
  }

  public boolean matches(StimulusSeq seq) { 
    // A fresh memo is used, so no results carry over between top-level calls.
    Memo memo = new Memo();
    return matches(seq, memo);
  }
  
  /**
   * Each result is stored per history and sequence in the memo, so shared subexpressions are
   * evaluated only once per memo.
   */
  public boolean matches(StimulusSeq seq, Memo memo) { 
    if (!memo.hasMatches(this, seq)) {
        boolean matches = matchesHelp(seq, memo);
        memo.storeMatches(this, seq, matches);                            
    }
    return memo.getMatches(this, seq);
  }
  
  protected abstract boolean matchesHelp(StimulusSeq seq, Memo memo);  
  
  public boolean matchesAll() { 
    //indicates whether it'll accept any/every sequence
    return false;
  }
  
  public abstract BackMoves backwardsFrom(StimulusSeq target, Flags flags);
  
  
  /**
   * The SAT variable is named by toString(), so histories with the same text share one variable.
   */
  public Expr getSatExpr() {
    return new Var(this.toString());
  }
  
  /**
   * The default flags are neither negated nor inclusive.
   */
  public BackMoves backwardsFrom(StimulusSeq target) {
    return backwardsFrom(target, new Flags(false, false));
  }

  /**
   * An empty target sequence asks which moves lead toward a match starting from nothing.
   */
  public BackMoves backwards() { 
    return backwardsFrom(new BasicStimulusSeq());
  }
}
