/*
 * Adds nothing to Listener; its type alone marks the implementing class.
 */
package listeners;

public interface SimpleListener extends Listener {
}
