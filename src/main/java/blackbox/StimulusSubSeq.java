/*
 * Presents an inclusive window of a BasicStimulusSeq as its own sequence by adding the window's
 * start offset to each local index. Every accessor goes through that translation and rejects
 * positions outside the original's bounds.
 */
package blackbox;

public class StimulusSubSeq extends StimulusSeq {
  //assumes an inclusive range
  
  private BasicStimulusSeq original;
  private int startInOrig;
  private int endInOrig;
  private String str;
  
  private static boolean debug = false;
  
  public StimulusSubSeq(StimulusSeq source, int start, int end) {    
    original = source.getSource();
    // Offsets are relative to the given source's start, so a window over a window still lands in
    // the original: a source starting at 2 with start 1 and end 3 maps to 3..5, with length 3.
    startInOrig = source.getStartInSource() + start;
    endInOrig = source.getStartInSource()  + end;  
    if (startInOrig < original.getStartInSource() || endInOrig > original.getEndInSource()) {
      System.out.println("original: " + original);
      
      throw new IllegalArgumentException("[" + start + "," + end + "] " + 
          "(to [" + startInOrig + "," + endInOrig + "])" + 
          " is out of bounds from " + source);
    }    
    // The string is cached once because the bounds never change, and it includes those bounds, so
    // hashCode, which StimulusSeq derives from toString, differs between windows of the same
    // original.
    buildStr();
  }

  @Override
  public int length() {
    return (endInOrig-startInOrig+1);
  }
  
  private int getOrig(int i) { 
    int ret = i+startInOrig;
    if (ret < original.getStartInSource() || ret > original.getEndInSource())
      throw new IllegalArgumentException(i + " is out of bounds");
    return ret;
  }

  @Override
  public String stimulusAt(int i) {
    return original.stimulusAt(getOrig(i));
  }

  @Override
  public String responseAt(int i) {
    return original.responseAt(getOrig(i));
  }
  
  @Override
  public int rowAt(int i) {
    return original.rowAt(getOrig(i));
  }

  @Override
  public BasicStimulusSeq getSource() {
    return original;
  }

  @Override
  public StimulusSeq getFullPreHistory() {
    try {
      int end = Math.max(startInOrig, endInOrig);
      end = Math.min(getSource().getEndInSource(), end);
      return new StimulusSubSeq(getSource(), 0, end);      
    }
    catch (IllegalArgumentException e) {
      System.out.println("getFullPreHistory(): " + this);
      throw e;
    }
  }

  @Override
  public int getStartInSource() {
    return startInOrig;
  }

  @Override
  public int getEndInSource() {
    return endInOrig;
  }
  
  @Override
  public String toString() {
    return str;    
  }

  private void buildStr() {
    str = "st:" + startInOrig + ":en:" + endInOrig + ":" + original.toString();
  }
}
