/*
 * Matches a sequence only when both sub-histories match it, using one shared memo, and builds the
 * SAT conjunction of their expressions.
 */
package blackbox;

import sat.And;
import sat.Expr;

public class IntersectHistory extends InterUnionHistory {
    public IntersectHistory(StimulusHistory one, StimulusHistory two) {
        super(one, two);
    }

    public boolean matchesHelp(StimulusSeq seq, Memo memo) {
        return getOne().matches(seq, memo) && getTwo().matches(seq,memo);
    }
 
    protected String makeStr() {
        return getOne()+" and "+getTwo();
    }

    /**
     * Negating an and yields an or, so a negated intersection is searched backwards as a union.
     */
    public BackMoves backwardsFrom(StimulusSeq seq, Flags f) {
        if(f.isNegated()) {
            return orBackwardsFrom(seq,f);
        }
        else {
            return andBackwardsFrom(seq,f);
        }
    }
    
    public Expr getSatExpr() {
        return new And(getOne().getSatExpr(), getTwo().getSatExpr());
    }
}
