package blackbox;

//Wraps a stimulus sequence and its responses
public abstract class StimulusSeq {
  
  @Override
  public int hashCode() {
    
    // Hashes by the string form, so subclasses must make equal sequences produce equal toString()
    // values.
    return this.toString().hashCode();
  }
  
  public abstract int length(); 
  //returns the length of current sequence
  
  public abstract String stimulusAt(int i); 
  //returns the stimulus at i-th position
  
  public String lastStimulus() {
    return stimulusAt(lastIndex());
  }
  
  /**
   * For an empty sequence this gives -1, so lastStimulus() then asks for position -1.
   */
  public int lastIndex() {
    return length() -1;
  }

  public abstract String responseAt(int i);
  //gets the response at i-th position
  
  public abstract int rowAt(int i);
  //gets the row at i-th position
  @Override
  public abstract String toString();
  
  public abstract BasicStimulusSeq getSource(); 
  //gets the source sequence the current sequence comes from
  
  public abstract StimulusSeq getFullPreHistory(); 
  //Gives the previous history of the current sequence present in source stimulus
  //eg:if source is [9,8,7] and current sequence is 8 the pre source [9,8] 
  
  public abstract int getStartInSource(); 
  //gets the starting index of the current sequence in the source stimulus
  
  public abstract int getEndInSource(); 
  //gets the ending index of the current sequence in the source stimulus
  
  public boolean isValidUsing(BlackBox box) {
    //checks whether replaying the stimuli on the box reproduces the same rows
    StimulusSeq upTo = new BasicStimulusSeq();
    // Replays the stimuli one at a time from an empty sequence and fails at the first unregistered
    // stimulus.
    for(int i = 0; i < length(); i++) {
      String stim = stimulusAt(i);
      if (!box.stimulusRegistered(stim)) {
        //if the stimulus is not registered in the box
        return false;
      }
      upTo = new BasicStimulusSeq(box, upTo, stim);
      // After each step every earlier row is checked again, so the cost grows quadratically with
      // length.
      for(int j = 0; j <= i; j++) {  
        if (upTo.rowAt(j) != rowAt(j)     //if the rows are not the same
            || rowAt(j) < box.minRow()    //or the row is below the box's first row
            || rowAt(j) > box.maxRow()) { //or the row is above the box's last row 
          return false;
        }            
      }
    }
    return true;
  }
}
