package blackbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches when the values of two NumHistories on the sequence satisfy a comparison: one of
 * "<=", ">=", "==", "=", "!=", "<", ">" ("==" and "=" both mean equal).
 */
public class CompareHistory extends StimulusHistory {
    private NumHistory left;
    private NumHistory right;
    private String op;

    public CompareHistory(NumHistory left, NumHistory right, String op) {
        super(new History[] {left, right});
        this.left = left;
        this.right = right;
        this.op = op;
    }

    protected boolean matchesHelp(StimulusSeq seq, Memo memo) {
        // Matching uses op as written; the negated form is only used when guiding the backward
        // search.
        return shortfall(left.value(seq, memo) - right.value(seq, memo), false) == 0;
    }

    /**
     * How far the comparison (the opposite one when negated) is from holding, where d is the left
     * value less the right one; 0 when it holds.
     */
    private int shortfall(int d, boolean negated) {
        // With op "<", left 3 and right 5 give d = -2 and shortfall 0; left 5 and right 5 give d =
        // 0 and shortfall 1.
        switch (negated ? opposite(op) : op) {
            case "<=": return Math.max(d, 0);
            case ">=": return Math.max(-d, 0);
            case "<": return Math.max(d + 1, 0);
            case ">": return Math.max(1 - d, 0);
            case "!=": return d == 0 ? 1 : 0;
            // "==", "=" and any other op string are treated as equality.
            default: return Math.abs(d);
        }
    }

    private static String opposite(String op) {
        switch (op) {
            case "<=": return ">";
            case ">=": return "<";
            case "<": return ">=";
            case ">": return "<=";
            case "!=": return "=";
            // "=", "==" and any other op string all turn into "!=".
            default: return "!=";
        }
    }

    /**
     * Guides the search by the one step each row adds: a row that brings the comparison closer to
     * holding is preferred; one that takes it further away is forbidden, unless some row is
     * preferred, since that row can make up for the step.
     */
    public BackMoves backwardsFrom(StimulusSeq seq, Flags flags) {
        // before is the shortfall of seq as it is; each row is scored by the shortfall with that
        // row put in front.
        int before = shortfall(seq, flags);
        BackMoves moves = BackMoves.makePermitAll(getBox());
        List<Integer> further = new ArrayList<Integer>();
        boolean anyPreferred = false;
        for (int row = 0; row < getBox().getNumRows(); row++) {
            int after = shortfall(new BasicStimulusSeq(getBox(), row, seq), flags);
            if (after < before) {
                moves.prefer(row);
                anyPreferred = true;
            } else if (after > before) {
                further.add(row);
            }
        }
        // Rows that widen the gap are forbidden only when no row narrows it; rows that leave it
        // unchanged stay permitted.
        if (!anyPreferred) {
            for (int row : further) {
                moves.forbid(row);
            }
        }
        return moves;
    }

    /** The shortfall of the comparison on seq, its counters valued in a CountTable. */
    private int shortfall(StimulusSeq seq, Flags flags) {
        // Each counter is valued on seq directly, then left and right combine those values through
        // their own arithmetic.
        CountTable ct = new CountTable();
        left.addVarsTo(ct);
        right.addVarsTo(ct);
        Memo memo = new Memo();
        for (CountHistory counter : ct.counters()) {
            ct.setValue(counter, counter.value(seq, memo));
        }
        return shortfall(left.tableValue(ct) - right.tableValue(ct), flags.isNegated());
    }

    protected String makeStr() {
        return left + " " + op + " " + right;
    }
}
