/*
 * A marker sub-interface of Listener that declares no methods of its own.
 */
package listeners;

public interface GenericListener extends Listener {
}
