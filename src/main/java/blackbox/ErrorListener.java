package blackbox;

/**
* An interface for listener who wants to be notified of error messages
* as they occur.
* Note that this can also be used for information-only messages!
*/
public interface ErrorListener {

   /** use to report an error to the viewer */
   public void errorMessage (String message);

}
