/*
 * Tests that EventManager sends each dispatch call only to the registered listeners that implement
 * the matching interface. One object implements both EventListener and LifecycleListener, a lambda
 * is registered as a ResetListener, and a null is registered too. Every listener appends to the
 * shared calls list, so the one final assertion checks which listeners heard each call and the
 * order of the four dispatches.
 */
package events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import common.Event;
import listeners.EventListener;
import listeners.LifecycleListener;
import listeners.ResetListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventManagerTest {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty every
     * time.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Declared as an inner class so its methods can append to the test's list; it is not a
     * ResetListener, so it must stay silent on onResetAll.
     */
    private class Everything implements EventListener, LifecycleListener {
        @Override public void onEvent(Event event) { calls.add("event"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onStop() { calls.add("stop"); }
    }

    @Test
    public void dispatchesEachCallToTheListenersOfItsKind() {
        EventManager manager = new EventManager();
        manager.register(new Everything());
        // The cast gives the lambda its functional interface type, which a lambda needs in order
        // to compile.
        manager.register((ResetListener) () -> calls.add("reset"));
        // The test expects a null registration to be accepted without making any later dispatch
        // throw.
        manager.register(null);

        manager.dispatchEvent(new Event());
        manager.onStartAll();
        manager.onStopAll();
        manager.onResetAll();

        // One entry per call, in call order; a listener heard twice, or heard for the wrong kind
        // of call, would add an entry.
        assertEquals(List.of("event", "start", "stop", "reset"), calls);
    }
}
