package blackbox;

import java.util.ArrayList;

/**
* An interface for listener who wants to be notified of StimulusSequences
* found by a GeneratorThread.
*/
public interface GeneratorThreadListener {

   /** use to report sequences found by the generator */
   public void reportFromGenerator (ArrayList<StimulusSeq> stuff);

}
