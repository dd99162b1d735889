package blackbox;

/**
* Holds the disparity reduction reached by a number of adds,
* and orders such results so the highest reduction with the
* fewest adds comes first.
*/

public class AddInfo implements Comparable<AddInfo> {
    // infinity for integers
    // use MAX_VALUE so we can still do comparisons
    private int minAdds;
    private int disparityReduction;
    
    // unreachable
    public AddInfo() { this(Integer.MAX_VALUE, 0); }
    
    // a sequence of length n that contains all 1's
    // (differences of 1)
    // reduces the disparity by n.
    public AddInfo(int n) {
        this(n, n);
    }
    
    /**
     * adds must be non-negative; reduce is not checked, so a negative reduction is accepted as
     * given.
     */
    public AddInfo(int adds, int reduce) {
        if (adds < 0) {
            throw new IllegalArgumentException(adds + " is < 0");
        }
        minAdds = adds; disparityReduction = reduce;
    }
    
    private static boolean debug = false;

    /**
     * Integer.MAX_VALUE adds is the only marker for unreachable, so a real count must stay below
     * it.
     */
    public boolean isReachable() {
        return minAdds < Integer.MAX_VALUE;
    }
    
    public int getReduction() {
        // An unreachable result always reports zero reduction, whatever was stored.
        return isReachable() ? disparityReduction : 0;
    }
    
    public int getAdds() { return minAdds; }
    
    public boolean equals(Object o) {
        if (o instanceof AddInfo) {
            // Equality follows compareTo, so two unreachable results are equal even with different
            // stored reductions.
            return this.compareTo( (AddInfo) o) == 0;
        } else {
            return false;
        }
    }
    
    // return 0 if equal
    // < 0 if this < other (first AddInfo has a lesser score)
    // > 0 if this > other (second AddInfo has a lesser score)
    public int compareTo(AddInfo other) {
        // Higher reduction sorts first, then fewer adds; e.g. (3 adds, 5) comes before (2 adds,
        // 4), and (2 adds, 5) before (3 adds, 5).
        if (this.isReachable() && other.isReachable()) {
            if (this.getReduction() == other.getReduction()) {
                return this.getAdds() - other.getAdds();
            } else {
                // reductions were unequal.
                // we want to favor a higher reduction
                // so we should return a negative number if
                // other.getReduction is higher
                return other.getReduction() - this.getReduction();
            }
        } else {
            // Any reachable result sorts before an unreachable one.
            if (this.isReachable()) return -1;
            else if (other.isReachable()) return 1;
            else return 0;
        }
    }
    
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("iR:");
        b.append(isReachable());
        if (isReachable()) {
            b.append(":mA:");
            b.append(getAdds());
            b.append(":dR:");            
            b.append(getReduction());
        }
        return b.toString();
    }
    
    /**
     * Hashing the string keeps hashCode consistent with equals, since toString omits the fields of
     * unreachable results.
     */
    public int hashCode() {
        return toString().hashCode();
    }
    
    public static AddInfo min(AddInfo a, AddInfo b) {
        // On a tie b is returned, for both min and max.
        return a.compareTo(b) < 0 ? a : b;
    }
    
    public static AddInfo max(AddInfo a, AddInfo b) {
        return a.compareTo(b) > 0 ? a : b;
    }
    
}
