package blackbox;

/**
* "Bean" containing the history, stimulus, and response strings of a row
* of the BlackBox.
*/
public class BlackBoxRowBean {

   private String history;

   private String stimulus;

   private String response;

   /** the default constructor, requires that setters be called to
    *  assign History, Stimulus, and Response
    */
   public BlackBoxRowBean () {
   }

   /** constructor assigning History, Stimulus, and Response */
   public BlackBoxRowBean (String h, String s, String r) {
      // Values are stored as given; null is accepted and returned unchanged by the getters.
      history = h;
      stimulus = s;
      response = r;
   }

   /** set the history sequence */
   public void setHistory (String str) { history = str; }

   /** set the stimulus */
   public void setStimulus (String str) { stimulus = str; }

   /** set the response */
   public void setResponse (String str) { response = str; }

   /** return the history string */
   public String getHistory () {
      return history;
   }

   /** return the stimulus string */
   public String getStimulus () {
      return stimulus;
   }

   /** return the response string */
   public String getResponse () {
      return response;
   }

}
