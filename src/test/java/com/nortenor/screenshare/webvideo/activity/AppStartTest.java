/*
 * Checks the first launch. The splash hands over to its terms dialog; ticking the acceptance box
 * and pressing the button moves on to the dashboard. The dashboard shows its home view with the
 * other layout hidden, and the splash is finishing.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.nortenor.screenshare.webvideo.AppLauncher;
import com.nortenor.screenshare.webvideo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartGoesThroughTheTermsToTheDashboardHome() throws Exception {
        // On a first start the splash stops at a dialog, not at a next activity, so the same
        // splash is returned.
        Activity splash = AppLauncher.runUntilHandOver(AppLauncher.launch());
        assertTrue(splash instanceof PlashActivity);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        ((CheckBox) terms.findViewById(R.id.accept_term)).setChecked(true);
        terms.findViewById(R.id.btnGetStarted).performClick();
        // Runs tasks the click posted with up to a second's delay before polling again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity dashboard = AppLauncher.runUntilHandOver(splash);

        assertTrue(dashboard instanceof DashboardActivity);
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.homeView).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.fbLayout).getVisibility());
    }
}
