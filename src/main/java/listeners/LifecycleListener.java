/*
 * A Listener with two argument-free callbacks, onStart and onStop.
 */
package listeners;

public interface LifecycleListener extends Listener {
    void onStart();

    void onStop();
}
