/*
 * A stimulus history that matches every sequence. Its backward moves permit all rows, or forbid
 * all rows when the flags are negated, and its SAT form is the constant true.
 */
package blackbox;

import sat.Constant;
import sat.Expr;

/*
* History that matches any sequence of stimuli.
*/
public class AnyHistory extends StimulusHistory {

    public AnyHistory(BlackBox box) {
        super(box);
    }

    public boolean matchesHelp(StimulusSeq seq,
        Memo memo) {
        return true;
    }

    public boolean matchesAll() { return true; }

    protected String makeStr() { return "any"; }

    public BackMoves backwardsFrom(StimulusSeq seq,
        Flags flags) {
        return flags.isNegated() ?
            BackMoves.makeForbidAll(getBox()) :
            BackMoves.makePermitAll(getBox());
    }
    
    public Expr getSatExpr() {
        return new Constant(true);
    }
    
}
