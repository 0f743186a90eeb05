package listeners;

/**
 * Anything that EventManager can register; the sub-interfaces say which calls it receives.
 */
public interface Listener {
}
