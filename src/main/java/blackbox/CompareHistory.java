package blackbox;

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
        return shortfall(left.value(seq, memo) - right.value(seq, memo), false) == 0;
    }

    /**
     * How far the comparison (the opposite one when negated) is from holding, where d is the left
     * value less the right one; 0 when it holds.
     */
    private int shortfall(int d, boolean negated) {
        switch (negated ? opposite(op) : op) {
            case "<=": return Math.max(d, 0);
            case ">=": return Math.max(-d, 0);
            case "<": return Math.max(d + 1, 0);
            case ">": return Math.max(1 - d, 0);
            case "!=": return d == 0 ? 1 : 0;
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
            default: return "!=";
        }
    }

    /**
     * Guides the search through the counters of both sides: raising a counter by one that brings
     * the comparison closer to holding prefers the moves that add to it; one that takes it
     * further away forbids them.
     */
    public BackMoves backwardsFrom(StimulusSeq seq, Flags flags) {
        CountTable ct = new CountTable();
        left.addVarsTo(ct);
        right.addVarsTo(ct);
        Memo memo = new Memo();
        for (CountHistory counter : ct.counters()) {
            ct.setValue(counter, counter.value(seq, memo));
        }
        int before = shortfall(left.tableValue(ct) - right.tableValue(ct), flags.isNegated());
        BackMoves moves = BackMoves.makePermitAll(getBox());
        for (CountHistory counter : ct.counters()) {
            int value = ct.getValue(counter);
            ct.setValue(counter, value + 1);
            int after = shortfall(left.tableValue(ct) - right.tableValue(ct), flags.isNegated());
            if (after < before) {
                moves = BackMoves.union(moves,
                    counter.target().backwardsFrom(seq, new Flags(false, true)));
            } else if (after > before) {
                moves = BackMoves.intersection(moves,
                    counter.target().backwardsFrom(seq, new Flags(true, true)));
            }
            ct.setValue(counter, value);
        }
        return moves;
    }

    protected String makeStr() {
        return left + " " + op + " " + right;
    }
}
