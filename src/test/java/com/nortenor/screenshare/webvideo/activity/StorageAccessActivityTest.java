/*
 * Tests the storage permission gate in front of the media screens. While reading storage is
 * denied, a drawer item on the dashboard starts the gate activity, and the gate's button requests
 * the permission. A denial shows an explanatory dialog whose positive button requests again. A
 * grant finishes the gate and starts the media activity with the drawer's title and fragment
 * extras. Permission results are delivered by calling onRequestPermissionsResult directly, since
 * the shadow only records requests.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.nortenor.screenshare.webvideo.AppLauncher;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.utils.AppConfig;

import app.media.ui.ImageFragment;
import app.media.ui.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StorageAccessActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void drawerAsksForStorageFirstAndOpensTheListOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied, the drawer routes through the gate instead of opening the
        // list directly.
        shadowOf(app).denyPermissions(STORAGE);
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.navImages, 0);
        Activity screen = AppLauncher.startNext(shadowOf(dashboard).getNextStartedActivity());
        assertTrue(screen instanceof StorageAccessActivity);

        screen.findViewById(R.id.permissionButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Exactly one permission is requested, the storage read permission.
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // Denied: the dialog explains, and its button asks again.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog's title is the required-permission string, which tells this dialog apart from
        // any other alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.str_required_permission), shadowOf(dialog).getTitle().toString());
        // The positive button leads to a fresh request, checked by object identity against the
        // first one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        assertNotSame(request, again);
        // Denied for good, the system answers the request at once: back leaves the dialog.
        screen.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The second denial brings the dialog up again. Backing out of it dismisses it, leaving
        // the gate open.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        // Granted: the media screen opens with the drawer's extras.
        shadowOf(app).grantPermissions(STORAGE);
        // The shadow grants the permission before the result arrives, so any check the gate makes
        // of the current permission agrees with the reported result.
        screen.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        MediaActivityNew media = (MediaActivityNew) AppLauncher.startNext(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // The images drawer item's title and fragment choice pass through the gate unchanged to
        // the media activity.
        assertEquals("Images", ((TextView) media.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(media.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ImageFragment);

        // Already granted when the screen starts: it goes straight on, extras and all.
        Intent videos = new Intent(app, StorageAccessActivity.class)
                .putExtra(AppConfig.fragmentRequestKey, "Videos").putExtra(AppConfig.titleExtraKey, "Videos");
        // With the permission already granted at creation, the gate starts the media activity
        // without any click. The videos extras select the video fragment.
        Activity granted = Robolectric.buildActivity(StorageAccessActivity.class, videos).setup().get();
        MediaActivityNew direct = (MediaActivityNew) AppLauncher.startNext(shadowOf(granted).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(direct.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VideoFragment);
    }
}
