package blackbox;

/**
* Holds a target StimulusHistory, the BlackBox it belongs to, and
* BackSearchers used to search backwards from it.
*/
public class CompleteSearcher {

   /** StimulusHistory to be processed*/
   private StimulusHistory target;

   /** BlackBox to use */
   private BlackBox box;

   /** BackSearchers used for the search */
   private BackSearcher [] searchers;

}
