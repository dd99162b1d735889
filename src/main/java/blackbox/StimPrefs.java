/*
 * Records which positions of a target sequence are marked useful; when built with useful_ false,
 * no array exists and totalUseful reports -1.
 */
package blackbox;

public class StimPrefs  {
  private boolean[] useful;
  private boolean usable;
  private StimulusSeq target;
  
  public StimPrefs(StimulusSeq targ, boolean useful_, int... uInd) {
    
    if (uInd.length > targ.length()) throw new IllegalArgumentException();

    target = targ;
    if (useful_) {
      useful = new boolean[target.length()];
      usable = true;
      for(int i = 0; i < target.length(); i++) {
        useful[i] = false;
      }
      for(int uInd_: uInd) {
        useful[uInd_] = true;
      }
    }
    else {
      useful = null;
      usable = false;
    }
  }

  
  /**
   * For a length-3 target built with indices 0 and 2, this returns 2; a repeated index sets the
   * same entry, so it is counted once.
   */
  public int totalUseful() {
    if (usable) {
      int totalUseful = 0;
      for(boolean uf: useful) {
        if (uf) {
          totalUseful++;
        }
      }
      return totalUseful;
    }
    else {
      return -1;
    }
  }
  
  public void markAllUseful() {
    for(int i = 0; i < target.length(); i++) {
      useful[i] = true;
    }
  }
}
