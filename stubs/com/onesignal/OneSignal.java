// Stand-in for OneSignal 4.x (com.onesignal.OneSignal), which can't be had here. The push service
// is not rebuilt: these calls do nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private OneSignal() {
    }

    /**
     * OneSignal also has FATAL, ERROR, WARN, INFO and DEBUG levels.
     */
    public enum LOG_LEVEL {
        NONE,
        VERBOSE
    }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }
}
