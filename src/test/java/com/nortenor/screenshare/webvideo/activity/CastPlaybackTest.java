/*
 * Exercises the image and video casting screens end to end under Robolectric, with a real
 * ConnectionService whose binder is registered so the activities bind to it. Each test calls
 * open(), which stores the service controller in the cast field that tap, after and assertCasting
 * read, then presses controls and waits until the service reports a new launch session for the
 * expected media. Network loss is simulated by running the scheduled NetJobService and any
 * NetworkService it starts by hand. AppConfig statics, the discovery manager and the preferences
 * store outlive a test, so tearDown resets them.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.service.sessions.LaunchSession;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.services.ConnectionService;
import com.nortenor.screenshare.webvideo.services.NetJobService;
import com.nortenor.screenshare.webvideo.services.NetworkService;
import com.nortenor.screenshare.webvideo.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Casting the phone's media: the TV stand-in fetches each file from the app's own web server, so a
 * cast only succeeds (a launch session) when the server really serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CastPlaybackTest {

    /**
     * Set in setUp from Robolectric's application, and used for strings, system services and
     * shadows.
     */
    private Application app;
    /**
     * Assigned only by open(); every helper that reads it assumes open() ran first in the test.
     */
    private ServiceController<ConnectionService> cast;

    @Before
    public void setUp() throws IOException {
        // Each test starts with the web server aimed at this host and with Wi-Fi on, so casts can
        // fetch their files.
        app = RuntimeEnvironment.getApplication();
        TestHost.pointWebServerHere();
        TestHost.setWifi(true);
    }

    @After
    public void tearDown() {
        // Statics and the discovery singleton persist across tests in one JVM, so they are cleared
        // here so the next test starts without a TV, list or current media.
        System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        DiscoveryManager.getInstance().onDestroy();
        AppConfig.connectedDevice = null;
        AppConfig.mediaList = null;
        AppConfig.currentMedia = null;
        // Nulls the cached store through reflection so the next test does not reuse the
        // preferences built in this one.
        ReflectionHelpers.setStaticField(MyApplication.class, "preferencesStore", null);
    }

    @Test
    public void imageCastPagesSlidesAndStops() throws IOException {
        // Three images opened at index 1, so Next and Previous each have one step to take before
        // hitting an end.
        ArrayList<MediaModel> images = media(2, "a.png", "b.png", "c.png");
        ActivityController<ImageActivity> controller = open(ImageActivity.class, images, 1);
        ImageActivity screen = controller.get();
        assertCasting(images.get(1), null);

        // Passing the current session demands a new one, so Next must start a fresh cast of image
        // 2 rather than keep the old one.
        LaunchSession shown = tap(screen, R.id.btn_next, images.get(2), cast.get().launchSession);
        // At the last image Next casts nothing, which is why it passes null and checks the toast
        // instead.
        tap(screen, R.id.btn_next, null, null);
        assertEquals(app.getString(R.string.str_no_next_image), ShadowToast.getTextOfLatestToast());
        shown = tap(screen, R.id.btn_prev, images.get(1), shown);
        RecyclerView thumbnails = screen.findViewById(R.id.image_recyclerview);
        // Clicking the first thumbnail jumps back to image 0, checked against the session Previous
        // produced.
        thumbnails.getChildAt(0).performClick();
        shown = assertCasting(images.get(0), shown);
        tap(screen, R.id.btn_prev, null, null);
        assertEquals(app.getString(R.string.str_no_prev_image), ShadowToast.getTextOfLatestToast());

        // The slideshow, at the stored 5 s, casts each next image once, stops at the last image
        // and the cast stays on it.
        tap(screen, R.id.btn_play, null, null);
        // Pressing Play stores autoplay as on; reaching the last image turns it off again.
        assertTrue(MyApplication.Companion.getInstance().getPreferences().isAutoplayOn());
        // Each 5 s of simulated main-looper time should cast the following image: 0 to 1, then 1
        // to 2.
        shown = after(5, images.get(1), shown);
        shown = after(5, images.get(2), shown);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_play).getVisibility());
        assertFalse(MyApplication.Companion.getInstance().getPreferences().isAutoplayOn());
        // Ten further seconds past the last image must leave the same session and the service
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(shown, cast.get().launchSession);
        assertFalse(shadowOf(cast.get()).isStoppedBySelf());

        // With the app in the background it moves on the same way; Pause stops it where it is.
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Jumping the pager back to 0 casts image 0, giving the slideshow room to advance again.
        shown = assertCasting(images.get(0), shown);
        tap(screen, R.id.btn_play, null, null);
        controller.pause().stop();
        // One cached process listing this package makes the app look backgrounded to the
        // ActivityManager shadow.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.pkgList = new String[]{app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Even backgrounded, 5 s moves the cast from image 0 to image 1.
        after(5, images.get(1), shown);
        controller.start().resume();
        tap(screen, R.id.btn_pause, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After Pause, ten seconds pass and the service still holds image 1.
        assertSame(images.get(1), cast.get().getCurrentMedia());

        // Stop asks, then stops the cast and leaves.
        screen.onBackPressed();
        answer(R.id.btnYes);
        // Stopping is asynchronous, so the test polls until the session is cleared.
        TestHost.runUntil(() -> cast.get().launchSession == null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoRemoteReachesTheTvAndFollowsItsReplies() throws Exception {
        ArrayList<MediaModel> videos = media(1, "one.mp4", "two.mp4");
        // Passes a service name to the connected TV in place of the default used by open().
        VideoPlayerActivity screen = open(VideoPlayerActivity.class, videos, 0, "Roku").get();
        assertCasting(videos.get(0), null);
        // Cast started: the screen subscribes to the TV's play state, which shows it playing.
        TestHost.runUntil(() -> screen.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
        SeekBar seekBar = screen.findViewById(R.id.seek_bar);
        // The seek bar's maximum comes from the file's duration: mp4(60) writes 60 × 1000 = 60000
        // ms.
        TestHost.runUntil(() -> seekBar.getMax() == 60_000);

        tap(screen, R.id.btn_pause, null, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_play).getVisibility());
        tap(screen, R.id.btn_play, null, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_pause).getVisibility());

        // The TV's position updates leave the thumb where the user drags it.
        screen.seekListener.onStartTrackingTouch(seekBar);
        // Progress is set while tracking; the real 1.5 s sleep lets position replies from the TV
        // arrive, and they must not move the thumb.
        seekBar.setProgress(30_000);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        screen.seekListener.onStopTrackingTouch(seekBar);
        // Releasing at 30000 ms seeks the TV to 0:30; Forward then adds 10 s to reach 0:40 and
        // Rewind returns to 0:30.
        TestHost.runUntil(() -> "0:30".equals(text(screen, R.id.txt_position)));
        tap(screen, R.id.btn_forward, null, null);
        TestHost.runUntil(() -> "0:40".equals(text(screen, R.id.txt_position)));
        tap(screen, R.id.btn_rewind, null, null);
        TestHost.runUntil(() -> "0:30".equals(text(screen, R.id.txt_position)));

        LaunchSession shown = tap(screen, R.id.btn_next, videos.get(1), cast.get().launchSession);
        tap(screen, R.id.btn_next, null, null);
        assertEquals(app.getString(R.string.str_no_next_video), ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.btn_prev, videos.get(0), shown);

        // Tapping another item while the service runs casts that item.
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A running-service entry for ConnectionService makes the service look alive to a newly
        // opened player.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ConnectionService.class);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        shown = cast.get().launchSession;
        // A second player opened at position 1 should recast with video 1 through the running
        // service.
        Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class).putExtra("position", 1)).setup();
        assertCasting(videos.get(1), shown);

        // Stop asks, then stops once (no stop/stopped ping-pong) and leaves.
        tap(screen, R.id.btn_stop, null, null);
        answer(R.id.btnYes);
        TestHost.runUntil(() -> cast.get().launchSession == null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serviceTakesNotificationButtonsAndReportsALostNetwork() throws Exception {
        ArrayList<MediaModel> videos = media(1, "one.mp4");
        // With no name given, open() connects a DLNA TV.
        VideoPlayerActivity screen = open(VideoPlayerActivity.class, videos, 0).get();
        assertCasting(videos.get(0), null);
        TestHost.runUntil(() -> screen.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);

        // The notification's pause and play buttons reach the service through MediaControlReceiver.
        notificationButton("pause").send();
        // The notification buttons act through the service, and the screen follows the TV's
        // reported state.
        TestHost.runUntil(() -> screen.findViewById(R.id.btn_play).getVisibility() == View.VISIBLE);
        notificationButton("play").send();
        TestHost.runUntil(() -> screen.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);

        // The network watch: the job the service scheduled starts NetworkService, which finds the
        // Wi-Fi gone; the cast stops and the screen shows the device-lost dialog.
        loseNetwork();
        TestHost.runUntil(() -> cast.get().launchSession == null);
        // The latest dialog must be the device-lost one, identified by its Yes button, and still
        // showing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back on the Wi-Fi and casting again, a second loss is met the same way.
        checkNetwork(true);
        // checkNetwork(true) restores Wi-Fi and runs the job, after which the old dialog is
        // dismissed and the cast restarted by hand.
        ShadowDialog.getLatestDialog().dismiss();
        screen.playCast(videos.get(0), videos, 0);
        assertCasting(videos.get(0), null);
        loseNetwork();
        TestHost.runUntil(() -> cast.get().launchSession == null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The notification's stop button stops a cast too.
        TestHost.setWifi(true);
        // Wi-Fi is set directly here without running the job before recasting.
        screen.playCast(videos.get(0), videos, 0);
        assertCasting(videos.get(0), null);
        // Action names must match those the service used when it built the notification, or
        // notificationButton returns null.
        notificationButton("delete").send();
        TestHost.runUntil(() -> cast.get().launchSession == null);

        // Destroyed while casting, the service stops asking the TV for the position.
        screen.playCast(videos.get(0), videos, 0);
        assertCasting(videos.get(0), null);
        // Destroys the service while a cast is live, then records the shown position.
        cast.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        String position = text(screen, R.id.txt_position);
        // Both simulated and real time pass, because position polling may run on either; the text
        // must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, text(screen, R.id.txt_position));
    }

    @Test
    public void playersOpenWithoutATvOrAList() throws IOException {
        // No open() call, so there is no connected TV and cast stays null; the list is set
        // directly.
        AppConfig.mediaList = media(2, "a.png", "b.png");
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, new Intent(app, ImageActivity.class).putExtra("position", 0)).setup().get();
        tap(images, R.id.btn_play, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Without a TV, Play still shows the Play button after 5 s.
        assertEquals(View.VISIBLE, images.findViewById(R.id.btn_play).getVisibility());
        AppConfig.mediaList = null;
        // No extras and no list: the player must still open rather than finish.
        VideoPlayerActivity remote = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertFalse(remote.isFinishing());
        tap(remote, R.id.btn_prev, null, null);
        assertEquals(app.getString(R.string.str_no_prev_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceLostAnswersDoWhatEachScreenSays() throws IOException {
        // ImageActivity: Yes stays without casting, No goes back to the images.
        ArrayList<MediaModel> images = media(2, "a.png");
        // Runs the same loss once per answer; on this screen only No leads back to the image list.
        for (int answer : new int[]{R.id.btnYes, R.id.btnNo}) {
            ImageActivity screen = open(ImageActivity.class, images, 0).get();
            assertCasting(images.get(0), null);
            loseNetwork();
            answer(answer);
            // Either answer stops ConnectionService.
            assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertBackToList(screen, answer == R.id.btnNo, "Images");
        }
        // VideoPlayerActivity: No stays, Yes goes back to the list it came from.
        ArrayList<MediaModel> songs = media(3, "song.mp4");
        // Type 3 makes open() send media_type "audio", so Yes returns to the list keyed "Audios".
        for (int answer : new int[]{R.id.btnNo, R.id.btnYes}) {
            VideoPlayerActivity screen = open(VideoPlayerActivity.class, songs, 0).get();
            assertCasting(songs.get(0), null);
            loseNetwork();
            answer(answer);
            assertBackToList(screen, answer == R.id.btnYes, "Audios");
        }
    }

    /** Connects a TV, makes the cast service bindable as the host would and opens the screen at position. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, ArrayList<MediaModel> list, int position, String... services) {
        // The first extra argument, if any, names the TV's service; otherwise "DLNA".
        AppConfig.connectedDevice = TestHost.connectedTv(services.length > 0 ? services[0] : "DLNA");
        TestHost.setWifi(true);
        // The service is created but not started; the activity reaches it only through the binder
        // registered below.
        cast = Robolectric.buildService(ConnectionService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ConnectionService.class),
                new ComponentName(app, ConnectionService.class), cast.get().onBind(null));
        AppConfig.mediaList = list;
        // The media type is taken from the first item only: 3 gives "audio", anything else
        // "video".
        Intent intent = new Intent(app, type).putExtra("position", position)
                .putExtra("media_type", list.get(0).getMedia_type() == 3 ? "audio" : "video");
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs work posted during setup so the cast is under way before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Media models of one type over real files: type 1 videos (one-minute MP4s), 2 images, 3 audio. */
    private ArrayList<MediaModel> media(int type, String... names) throws IOException {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (String name : names) {
            // Files go in the external storage directory by name, so a repeated name overwrites
            // the earlier file.
            File file = new File(Environment.getExternalStorageDirectory(), name);
            // Image files get a short fixed header; video and audio both get a 60 s MP4 header.
            Files.write(file.toPath(), type == 2 ? new byte[]{(byte) 0x89, 'P', 'N', 'G'} : mp4(60));
            MediaModel model = new MediaModel();
            model.setMedia_name(name);
            model.setMedia_path(file.getPath());
            model.setMedia_type(type);
            list.add(model);
        }
        return list;
    }

    /** An MP4 with just its movie header: timescale 1000, the duration in ms. */
    private static byte[] mp4(int seconds) {
        // 36 bytes: an 8-byte moov header around a 28-byte mvhd box.
        ByteBuffer box = ByteBuffer.allocate(36);
        box.putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes());
        // Version/flags, creation and modification times are zero, then timescale 1000 and
        // duration in ms, for example 60 × 1000 = 60000.
        box.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        return box.array();
    }

    /** Presses a control; when media is given, waits until the TV shows it in a new session. */
    private LaunchSession tap(Activity screen, int id, MediaModel media, LaunchSession before) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null for a tap that should not cast, so callers keep only sessions from taps
        // that did.
        return media == null ? null : assertCasting(media, before);
    }

    private LaunchSession after(int seconds, MediaModel media, LaunchSession before) {
        // Advances only simulated time, then requires a new session showing the given media.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return assertCasting(media, before);
    }

    /** The service casts the media and the TV, having fetched it from the web server, opened a new session. */
    private LaunchSession assertCasting(MediaModel media, LaunchSession before) {
        // Compares media by identity, so the exact list object must be current; a null before
        // accepts any session.
        TestHost.runUntil(() -> cast.get().getCurrentMedia() == media
                && cast.get().launchSession != null && cast.get().launchSession != before);
        return cast.get().launchSession;
    }

    private void answer(int button) {
        // Assumes the dialog to answer is the most recently shown one.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PendingIntent notificationButton(String action) {
        // FLAG_NO_CREATE returns only an existing matching PendingIntent, so the service must
        // already have posted its notification; if not, send() on null throws.
        return PendingIntent.getBroadcast(app, 0, new Intent("com.example.me.castnewproject1." + action),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    private void loseNetwork() {
        checkNetwork(false);
    }

    /** Runs the scheduled network job as the JobScheduler would, with the Wi-Fi on or gone; the job's work ends with it. */
    private void checkNetwork(boolean wifi) {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The service must already have scheduled the network job under id 0; otherwise
        // getPendingJob returns null and this throws.
        assertEquals(NetJobService.class.getName(), scheduler.getPendingJob(0).getService().getClassName());
        // Wi-Fi is set before the job runs so NetworkService sees the new state.
        TestHost.setWifi(wifi);
        // Robolectric does not run scheduled jobs, so onStartJob is called directly; false means
        // no work stays pending.
        assertFalse(Robolectric.buildService(NetJobService.class).create().get().onStartJob(null));
        Intent started;
        // Drains every started-service intent, running only NetworkService ones and discarding the
        // rest.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(NetworkService.class.getName())) {
                Robolectric.buildService(NetworkService.class, started).create().startCommand(0, 1);
            }
        }
        // Delivers the resulting stop and dialog work on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBackToList(Activity screen, boolean back, String list) {
        // Back means the media list opens with the given fragment key and the player finishes;
        // staying means nothing started, the player lives and the TV is forgotten.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (back) {
            assertEquals(MediaActivityNew.class.getName(), next.getComponent().getClassName());
            assertEquals(list, next.getStringExtra(AppConfig.fragmentRequestKey));
            assertTrue(screen.isFinishing());
        } else {
            assertNull(next);
            assertFalse(screen.isFinishing());
            assertNull(AppConfig.connectedDevice);
        }
    }

    private static String text(Activity screen, int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
