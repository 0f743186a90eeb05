/*
 * Keeps thread-safe sets of listeners, sorted by the listener interfaces each object implements,
 * and passes events and lifecycle calls out to them. register adds one object to every set whose
 * interface it implements, so a single object can receive several kinds of call. Each dispatch
 * method walks one set while holding that set's lock. It logs and swallows any exception a
 * listener throws, so the remaining listeners still run. Call order within a set follows HashSet
 * iteration and is not defined.
 */
package events;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import common.DebugLog;
import common.Event;
import listeners.EventListener;
import listeners.GenericListener;
import listeners.LifecycleListener;
import listeners.Listener;
import listeners.ResetListener;
import listeners.SimpleListener;
import listeners.StartListener;
import listeners.StopListener;

public class EventManager {

    private final static String TAG = "EventManager";

    /**
     * There is one set per listener interface, each wrapped as a synchronized set so register can
     * run on any thread; being a set, registering an equal object twice keeps only one entry.
     */
    private final Set<GenericListener> genericListeners;
    private final Set<ResetListener> resetListeners;
    private final Set<EventListener> eventListeners;
    private final Set<LifecycleListener> lifecycleListeners;
    private final Set<StartListener> startListeners;
    private final Set<SimpleListener> simpleListeners;
    private final Set<StopListener> stopListeners;

    public EventManager() {
        genericListeners = Collections.synchronizedSet(new HashSet<GenericListener>());
        resetListeners = Collections.synchronizedSet(new HashSet<ResetListener>());
        eventListeners = Collections.synchronizedSet(new HashSet<EventListener>());
        lifecycleListeners = Collections.synchronizedSet(new HashSet<LifecycleListener>());
        startListeners = Collections.synchronizedSet(new HashSet<StartListener>());
        simpleListeners = Collections.synchronizedSet(new HashSet<SimpleListener>());
        stopListeners = Collections.synchronizedSet(new HashSet<StopListener>());
    }

    public void register(Listener handler) {
        // A null handler is only logged; it then fails every instanceof test below, so nothing is
        // added.
        if (handler == null) {
            DebugLog.d(TAG, "Cannot register a null listener");
        }
        if (handler instanceof GenericListener) {
            genericListeners.add((GenericListener) handler);
        }
        if (handler instanceof ResetListener) {
            resetListeners.add((ResetListener) handler);
        }
        if (handler instanceof EventListener) {
            eventListeners.add((EventListener) handler);
        }
        if (handler instanceof LifecycleListener) {
            lifecycleListeners.add((LifecycleListener) handler);
        }
        if (handler instanceof StartListener) {
            startListeners.add((StartListener) handler);
        }
        if (handler instanceof SimpleListener) {
            simpleListeners.add((SimpleListener) handler);
        }
        if (handler instanceof StopListener) {
            stopListeners.add((StopListener) handler);
        }
    }

    public void dispatchEvent(Event event) {
        // Iterating a synchronized set is not atomic by itself, so the loop holds the set's lock;
        // a register call on another thread waits until every listener here has been called.
        synchronized (eventListeners) {
            for (EventListener listener : eventListeners) {
                try {
                    listener.onEvent(event);
                } catch (Exception e) {
                    DebugLog.d(TAG, "Exception when calling listener :" + listener);
                }
            }
        }
    }

    /**
     * Both onStartAll and onStopAll walk lifecycleListeners, so an object must implement
     * LifecycleListener to receive either call.
     */
    public void onStartAll() {
        synchronized (lifecycleListeners) {
            for (LifecycleListener listener : lifecycleListeners) {
                try {
                    listener.onStart();
                } catch (Exception e) {
                    DebugLog.d(TAG, "Exception when calling listener :" + listener);
                }
            }
        }
    }

    public void onStopAll() {
        synchronized (lifecycleListeners) {
            for (LifecycleListener listener : lifecycleListeners) {
                try {
                    listener.onStop();
                } catch (Exception e) {
                    DebugLog.d(TAG, "Exception when calling listener :" + listener);
                }
            }
        }
    }

    public void onResetAll() {
        synchronized (resetListeners) {
            for (ResetListener listener : resetListeners) {
                try {
                    listener.onReset();
                } catch (Exception e) {
                    DebugLog.d(TAG, "Exception when calling listener :" + listener);
                }
            }
        }
    }
}
