/*
 * A Listener with a single argument-free callback, onReset.
 */
package listeners;

public interface ResetListener extends Listener {
    void onReset();
}
