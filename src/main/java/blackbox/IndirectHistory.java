package blackbox;

import sat.Expr;

/** Indirects a history expression to another. For example, count X := count Y.
  */
public abstract class IndirectHistory extends StimulusHistory {
    /**
     * Every operation below delegates to this target, so it must not be null when matching,
     * traversing or building the SAT expression.
     */
    public abstract StimulusHistory target();

    public IndirectHistory(History[] children) {
        super(children);
    } // end indirect builder

    public boolean matchesHelp(StimulusSeq stim, Memo states) {
        return target().matches(stim, states);
    } // end matches indirect

    public BackMoves backwardsFrom(StimulusSeq stim, Flags diff) {
        return target().backwardsFrom(stim, diff);
    } // end backwards traverse indirect

    public Expr getSatExpr() {
        return target().getSatExpr();
    } // end getSatExpr
} // end class IndirectHistory
