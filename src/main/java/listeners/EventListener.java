/*
 * A Listener with one callback, onEvent, that receives each delivered Event.
 */
package listeners;

import common.Event;

public interface EventListener extends Listener {
    void onEvent(Event event);
}
