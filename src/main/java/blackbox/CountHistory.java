package blackbox;

/**
 * "count X": how many times X matches inside the sequence, counting the largest stretches
 * without overlap.
 */
public class CountHistory extends NumHistory {
    private StimulusHistory target;

    public CountHistory(StimulusHistory target) {
        super(new History[] {target});
        this.target = target;
    }

    /**
     * Scans from the start: at each position the longest non-empty stretch that target matches is
     * counted and skipped; where none starts, the scan moves on by one.
     */
    protected int valueHelp(StimulusSeq seq, Memo memo) {
        int count = 0;
        int start = 0;
        while (start < seq.length()) {
            // Starts with the longest stretch and shrinks it, so the longest match starting here
            // is the one counted.
            int end = seq.lastIndex();
            while (end >= start && !target.matches(new StimulusSubSeq(seq, start, end), memo)) {
                end--;
            }
            if (end >= start) {
                count++;
                start = end + 1;
            } else {
                // No stretch matches here. On an empty seq the loop never runs and the count is 0.
                // Counted stretches never overlap: if target matches 0..1 and 1..2, only 0..1 is
                // counted and the scan resumes at 2.
                start++;
            }
        }
        return count;
    }

    public int tableValue(CountTable ct) {
        return ct.getValue(this);
    }

    public void addVarsTo(CountTable ct) {
        ct.addCounter(this);
    }

    protected String makeStr() {
        return "count " + target;
    }
}
