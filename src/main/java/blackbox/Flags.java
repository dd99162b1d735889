package blackbox;

/**
 * How a history is asked for its backward moves: negated, it must not match; inclusive, it is
 * counted somewhere inside the sequence instead of matching it whole.
 */
public class Flags {
    private boolean negated;
    private boolean inclusive;

    /**
     * negated and inclusive are independent, giving four combinations.
     */
    public Flags(boolean negated, boolean inclusive) {
        this.negated = negated;
        this.inclusive = inclusive;
    }

    public boolean isNegated() { return negated; }

    public boolean isInclusive() { return inclusive; }

    public String toString() {
        // Gives one of four strings, e.g. "neginc" or "poswhole".
        return (negated ? "neg" : "pos") + (inclusive ? "inc" : "whole");
    }
}
