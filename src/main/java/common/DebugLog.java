/*
 * Forwards messages to Log.d under the caller's own tag, unfiltered.
 */
package common;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
