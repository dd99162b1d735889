/*
 * Wraps one target and inverts it in every view: matching, text, backward search and the SAT
 * expression.
 */
package blackbox;

import sat.Expr;
import sat.Not;

/**
   A history that matches whatever its target does not match.
   
*/
public class NegateHistory extends StimulusHistory {
    public NegateHistory(StimulusHistory target) {
        super(new History[]{target});
        this.target = target;
    }
    
    public boolean matchesHelp(StimulusSeq seq, Memo memo) {
        return !target.matches(seq,memo);
    }
    protected String makeStr() {
        return "not "+target;
    }

    public BackMoves backwardsFrom(StimulusSeq seq, Flags f) {
        // The negation flag is toggled and the inclusive flag kept, so two nested negations cancel
        // out.
        return target.backwardsFrom(seq, new Flags(!f.isNegated(), f.isInclusive()));
    }
    
    public Expr getSatExpr() {
        return new Not(target.getSatExpr());
    }

    private StimulusHistory target;
}
