package blackbox;

/**
* An interface for event-listeners who want to be notified when
* a blackbox has changed to such an extent that they need to redraw.
* Covers changes such as altering contents, doing an update, or completely
* replacing the BlackBox.
*/
public interface BoxChangeListener {

   /** use to notify the target that the blackbox has changed */
   public void boxChanged ();

}
