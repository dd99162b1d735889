/*
 * Each pair satisfies c1 + c2 = diagonal, with c2 counting down from max2 along the diagonal.
 * hasNextPair stays true until the diagonal passes max1 + max2.
 */
package blackbox;

/**
 Enumerates pairs of indices diagonal by diagonal, growing each bound
 while the subclass allows it.

 */
public abstract class Interleaver {
    private int c1 = 0;
    private int c2 = 0;
    private int diagonal = 0;
    private int max1 = 0;
    private int max2 = 0;
    protected abstract boolean canIncreaseOne();
    protected abstract boolean canIncreaseTwo();

    public boolean hasNextPair() {
        return diagonal <= max1 + max2;
    }

    public void makeNextPair() {
        c1 ++;
        c2 --;
        // Leaving the range starts the next diagonal after the subclass may grow each bound. With
        // both bounds growing, the pairs run (0,0), (0,1), (1,0), (0,2).
        if(c2 < 0 || c1 > max1) {
	    diagonal ++;
	    if(canIncreaseOne()) {
		max1++;
	    }
	    if(canIncreaseTwo()) {
		max2++;
	    }
	    c2 = max2;
	    c1 = diagonal - c2;
        }
    }

    public int getOne() {
	return c1;
    }
    public int getTwo() {
	return c2;
    }

    public String toString() {
	return "("+getOne()+", "+getTwo()+")";
    }
}
