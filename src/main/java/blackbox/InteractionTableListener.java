/*
 * Callback that InteractionTable invokes, passing itself, after each successful change.
 */
package blackbox;

public interface InteractionTableListener {
    void interactionTableChanged(InteractionTable changed);
}
