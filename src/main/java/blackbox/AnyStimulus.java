/*
 * A stimulus history that matches only sequences of exactly one stimulus. backwardsFrom tells a
 * backward search, from a given sequence, whether to prefer, permit or forbid all moves, chosen by
 * the negated and inclusive flags and the sequence length.
 */
package blackbox;

/*
* Matches a sequence with exactly one stimulus.
*/
public class AnyStimulus extends StimulusHistory {

    public AnyStimulus(BlackBox box) {
        super(box);
    }

    public boolean matchesHelp(StimulusSeq seq,
        Memo memo) {
        return (seq.length() == 1);
    }

    protected String makeStr() { return "stim"; }

    public BackMoves backwardsFrom(StimulusSeq seq,
        Flags flags) {
        // A negated inclusive history can never be satisfied, so every move is forbidden.
        if (flags.isNegated()) {
            if (flags.isInclusive()) {
                return BackMoves.makeForbidAll(getBox());
            } else {
                // negoval
                if (seq.length() == 1) {
                    return BackMoves.makePreferAll(getBox());
                } else {
                    return BackMoves.makePermitAll(getBox());
                }
            }
        } else {
            // An empty sequence does not yet match, so every move is preferred.
            if (seq.length() == 0) {
                return BackMoves.makePreferAll(getBox());
            } else {
                if (flags.isInclusive()) {
                    // incoval- I can be this history from here
                    return BackMoves.makePermitAll(getBox());
                } else {
                    // noneval- I cannot be this history from here.
                    return BackMoves.makeForbidAll(getBox());
                }
            }
        }
    }

}
