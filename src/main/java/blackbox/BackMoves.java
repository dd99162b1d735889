package blackbox;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * The answer of a backward search step: for each row of the box, whether putting that row in
 * front of the sequence built so far is preferred, permitted or forbidden. A preferred row may
 * also be strongly preferred: the history can only be matched through such a row.
 */
public class BackMoves {
    /**
     * The four levels are ordered by strength, so union and intersection combine them with max and
     * min; keep this order if a level is added.
     */
    private static final int FORBIDDEN = 0;
    private static final int PERMITTED = 1;
    private static final int PREFERRED = 2;
    private static final int STRONGLY_PREFERRED = 3;

    private int[] moves;

    private BackMoves(int numRows, int move) {
        moves = new int[numRows];
        Arrays.fill(moves, move);
    }

    public static BackMoves makeForbidAll(BlackBox box) {
        return new BackMoves(box.getNumRows(), FORBIDDEN);
    }

    public static BackMoves makePermitAll(BlackBox box) {
        return new BackMoves(box.getNumRows(), PERMITTED);
    }

    public static BackMoves makePreferAll(BlackBox box) {
        return new BackMoves(box.getNumRows(), PREFERRED);
    }

    public void forbid(int row) {
        moves[row] = FORBIDDEN;
    }

    public void prefer(int row) {
        moves[row] = PREFERRED;
    }

    public void stronglyPrefer(int row) {
        moves[row] = STRONGLY_PREFERRED;
    }

    /** The preferred rows, strongly or not, in ascending order. */
    public Set<Integer> allPreferred() {
        // rowsWith takes an inclusive range, so this covers both PREFERRED and STRONGLY_PREFERRED.
        return rowsWith(PREFERRED, STRONGLY_PREFERRED);
    }

    /** The rows that are permitted but not preferred, in ascending order. */
    public Set<Integer> allPermitted() {
        return rowsWith(PERMITTED, PERMITTED);
    }

    private Set<Integer> rowsWith(int lowest, int highest) {
        Set<Integer> rows = new TreeSet<Integer>();
        for (int row = 0; row < moves.length; row++) {
            if (lowest <= moves[row] && moves[row] <= highest) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The moves of "a or b": preferred if preferred in either, else permitted if permitted in
     * either, else forbidden.
     */
    public static BackMoves union(BackMoves a, BackMoves b) {
        // b must have at least as many rows as a, since b is indexed by a's row numbers.
        BackMoves result = new BackMoves(a.moves.length, FORBIDDEN);
        for (int row = 0; row < a.moves.length; row++) {
            // Capping at PREFERRED means a union never keeps a strong preference: a row strongly
            // preferred in a is only preferred in the result.
            result.moves[row] = Math.min(PREFERRED, Math.max(a.moves[row], b.moves[row]));
        }
        return result;
    }

    /**
     * The moves of "a and b": forbidden if forbidden in either, else preferred if preferred in
     * either (strongly if strongly in either), else permitted. When every row that one side
     * strongly prefers is forbidden by the other, nothing can satisfy both, and every row is
     * forbidden.
     */
    public static BackMoves intersection(BackMoves a, BackMoves b) {
        BackMoves result = new BackMoves(a.moves.length, FORBIDDEN);
        // Both directions are checked before any row is combined; if either holds, the
        // all-forbidden result is returned unchanged.
        if (strongRowsForbidden(a, b) || strongRowsForbidden(b, a)) {
            return result;
        }
        for (int row = 0; row < a.moves.length; row++) {
            if (a.moves[row] != FORBIDDEN && b.moves[row] != FORBIDDEN) {
                // With neither side forbidding the row, max keeps the stronger level, e.g.
                // PERMITTED with STRONGLY_PREFERRED gives STRONGLY_PREFERRED.
                result.moves[row] = Math.max(a.moves[row], b.moves[row]);
            }
        }
        return result;
    }

    /** True when strong has strongly preferred rows and other forbids them all. */
    private static boolean strongRowsForbidden(BackMoves strong, BackMoves other) {
        boolean anyStrong = false;
        for (int row = 0; row < strong.moves.length; row++) {
            if (strong.moves[row] == STRONGLY_PREFERRED) {
                if (other.moves[row] != FORBIDDEN) {
                    return false;
                }
                anyStrong = true;
            }
        }
        // A side with no strongly preferred rows gives false, so it can never force every row to
        // be forbidden.
        return anyStrong;
    }
}
