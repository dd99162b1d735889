/*
 * Matches a sequence when either operand matches it, and renders as "left or right" in both its
 * string form and its SAT expression.
 */
package blackbox;

import sat.Expr;
import sat.Or;

public class UnionHistory extends InterUnionHistory {

  public UnionHistory(StimulusHistory left, StimulusHistory right) {
    super(left, right);
  }

  @Override
  public boolean matchesHelp(StimulusSeq seq, Memo memo) {
    // Short-circuits: when the first operand matches, the second is not evaluated and gets no memo
    // entry.
    return getOne().matches(seq, memo) || getTwo().matches(seq, memo);
  }

  @Override
  protected String makeStr() {
    return getOne() + " or " + getTwo();
  }
  
  @Override
   public BackMoves backwardsFrom(StimulusSeq target, Flags flags) {
    // Negating a union gives the conjunction of the negations, so the and-style backward moves are
    // used.
    if (flags.isNegated()) {
      return andBackwardsFrom(target, flags);
    }
    else {      
      return orBackwardsFrom(target, flags);
    }    
  }
  
  @Override
  public Expr getSatExpr() {    
    return new Or(getOne().getSatExpr(),getTwo().getSatExpr());

  }
  
  
}
