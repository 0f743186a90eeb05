package common;

/**
 * An event that EventManager hands to every registered EventListener.
 */
public class Event {
}
