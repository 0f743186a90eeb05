/*
 * One static counter guarded by the class lock; each inspection thread calls begin and end in
 * pairs, and reset zeroes the count regardless of threads still running.
 */
package inspection;

/**
 * Counts the resource inspections (ContentSearch threads) in flight, so that each one can tell
 * whether it was the last to finish.
 */
public final class InspectionTracker {
    private static int inFlight;

    private InspectionTracker() {
    }

    public static synchronized void reset() {
        inFlight = 0;
    }

    public static synchronized void begin() {
        inFlight++;
    }

    /** Ends one inspection; true when none is left in flight. */
    public static synchronized boolean end() {
        // Never drops below zero, so an extra end after reset still reports true.
        if (inFlight > 0) inFlight--;
        return inFlight == 0;
    }
}
