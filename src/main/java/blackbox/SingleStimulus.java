package blackbox;

import java.util.Set;

/**
 * This class has to do with interaction history in the context of stimuli.
 * A SingleStimulus is just a stimulus (i.e., a single record with the response forgotten).
 *
 */
public class SingleStimulus extends SingleMatchHistory {
  public SingleStimulus(Interaction abbrev, BlackBox box) {
    super(abbrev, box);
  }
  
  /**
   * Compares the stimulus at position n with the abbreviation, ignoring the response.
   */
  @Override
  protected boolean matchesAt(StimulusSeq seq, int n) {
    return seq.stimulusAt(n).equals(abbrev());
  }
  
  @Override
  protected boolean matchesHistAt(int row) {
    return getBox().getStimulus(row).equals(abbrev());
  }

  @Override
  protected String makeStr() {
    return abbrev();
  }

  /**
   * The visited set is unused here because this history has no children to recurse into.
   */
  @Override
  protected void addStimuliInUse(Set<String> stimuliInUse, Set<History> visited) {
    stimuliInUse.add(abbrev());    
  }
}
