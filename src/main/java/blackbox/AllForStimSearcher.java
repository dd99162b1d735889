/*
 * Searches backward for a sequence that matches the goal history, then reports that sequence
 * wrapped with one fixed stimulus.
 */
package blackbox;

public class AllForStimSearcher extends BackHistSearcher {
    private String stim;

    public AllForStimSearcher(BlackBox box, StimulusHistory goal,
        String stim) {
        super(box, goal);
        this.stim = stim;
    }

    public StimulusSeq last() {
        return new BasicStimulusSeq(getBox(),
            super.last(),
            stim);
    }   
}
