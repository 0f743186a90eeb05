/*
 * Handles the broadcast a share chooser sends back after the user picks a target, reading the
 * chosen component's class and package names when both the extras and the component are present.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ChosenComponentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called with the component the user picked in the share chooser
        if (intent.getExtras() != null) {
            ComponentName chosen = intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
            if (chosen != null) {
                String className = chosen.getClassName();
            }
            if (chosen != null) {
                String packageName = chosen.getPackageName();
            }
        }
    }
}
