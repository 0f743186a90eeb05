/*
 * Robolectric tests of the full-screen status viewer, which pages through statuses passed in its
 * starting intent. Each test writes status files into a statuses folder under external storage
 * with status, then starts the activity through open with a source and position. currentPage finds
 * the page on screen, the test clicks its controls, and the started intents are read back from the
 * activity's shadow. For video pages, playWhenShown drives the player's surface and the shadow
 * media player by hand until playback reaches the playing state. After each test, tearDown
 * releases every video and empties the file provider's static cache, so the next test's storage
 * folders are resolved afresh.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nortenor.screenshare.webvideo.AppLauncher;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.model.ModelWhatsAppStatus;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatusViewerTest {

    @After
    public void tearDown() {
        // Player state lives in static fields of the video library, so without this release a
        // player from one test would still be the current one in the next.
        JZVideoPlayer.releaseAllVideos();
        // Each test has its own storage folders; the provider keeps the first ones it saw.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void unsavedStatusesAreSavedSharedAndSavedOnlyOnce() throws Exception {
        // Source 0 opens at position 0 on the image. The assertions show that this source offers a
        // download button and shows the image thumbnail instead of the player.
        File image = status("photo.jpg", "image bytes");
        WhatsappFullScreenStatusActivity viewer = open(0, 0, image, status("clip.mp4", "video bytes")).get();
        View page = currentPage(viewer);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgImageThumb).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.videoplayerFull).getVisibility());

        // The first click copies the status into savedFolder byte for byte and starts no activity.
        // The second click finds the copy already there and only shows the already-saved message.
        page.findViewById(R.id.clDownload).performClick();
        File saved = new File(viewer.savedFolder, "photo.jpg");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved.toPath()));
        assertNull(shadowOf(viewer).getNextStartedActivity());
        page.findViewById(R.id.clDownload).performClick();
        // The already-saved message is posted, not shown at once, so the looper must run before
        // the text can be found among the window's visible texts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLauncher.visibleTexts(viewer.getWindow().getDecorView()).contains(viewer.getString(R.string.alreadysaved)));

        // Both shares hand out the saved copy through the app's provider.
        String copy = "content://com.nortenor.screenshare.webvideo.provider/";
        // The generic share wraps its send intent in a chooser, so the send intent is read from
        // EXTRA_INTENT. The direct share below starts its send intent unwrapped, aimed at a single
        // package.
        page.findViewById(R.id.clShareOption).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(copy));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/photo.jpg"));
        assertEquals("image/jpeg", send.getType());
        page.findViewById(R.id.clWhatsappShare).performClick();
        send = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(copy));

        // An unsaved video shows its thumbnail and the instruction instead of playing.
        ((ViewPager) viewer.findViewById(R.id.statusPager)).setCurrentItem(1);
        // A page change only takes effect once the looper runs. The new page's fragment then
        // becomes the resumed one that currentPage returns.
        shadowOf(Looper.getMainLooper()).idle();
        page = currentPage(viewer);
        // An unsaved video still offers the download button, and its player stays hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.flVideoInstruction).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.videoplayerFull).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.clDownload).getVisibility());
    }

    @Test
    public void savedVideoPlaysPausesWhileTouchedAndSharesThroughTheProvider() throws Exception {
        // Source 1 opens directly on the video at position 1. For this source the download button
        // and image thumbnail are hidden, and the player is pointed at the file in the statuses
        // folder.
        ActivityController<WhatsappFullScreenStatusActivity> controller = open(1, 1, status("photo.jpg", "image"), status("clip.mp4", "video"));
        WhatsappFullScreenStatusActivity viewer = controller.get();
        View page = currentPage(viewer);
        JZVideoPlayer player = page.findViewById(R.id.videoplayerFull);
        assertEquals(View.GONE, page.findViewById(R.id.clDownload).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imgImageThumb).getVisibility());
        assertTrue(player.getCurrentUrl().toString().endsWith("/WhatsApp/Media/.Statuses/clip.mp4"));
        // The page starts preparing its video as soon as it is shown, so playback is driven to the
        // playing state before the touch checks.
        playWhenShown(player);

        View touch = page.findViewById(R.id.viewTouch);
        // A down event on the touch overlay pauses playback at once, and the matching up event
        // returns the player to playing.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);

        // For this source, sharing hands out a content URI from the app's provider. It does not
        // copy the file into savedFolder, as the last assertion checks.
        page.findViewById(R.id.clShareOption).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.nortenor.screenshare.webvideo.provider", shared.getAuthority());
        assertEquals("video/mp4", send.getType());
        assertFalse(new File(viewer.savedFolder, "clip.mp4").exists());

        // Without WhatsApp installed, its share falls back to the system's chooser.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // The shadow package manager gets a chooser activity that answers ACTION_CHOOSER.
        // checkActivities then makes starting an unresolvable intent fail, so the direct share,
        // whose target package is not installed, can only get through by falling back to the
        // chooser.
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(viewer.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(viewer.getPackageManager()).addIntentFilterForActivity(chooser, choosing);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.clWhatsappShare).performClick();
        send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The fallback carries the same content URI as the generic share did.
        assertEquals(shared, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back from the chooser, the page plays again.
        controller.pause();
        // Pausing the activity pauses the player. After resume the page goes back to preparing,
        // which playWhenShown checks before driving it to playing again.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        controller.resume();
        playWhenShown(player);
    }

    @Test
    public void aStatusGivenAsContentUriIsSharedAsThatUri() {
        // This status's path is already a content URI, not a file path. Both share buttons must
        // pass that URI on unchanged, not wrap it through the app's provider.
        String uri = "content://com.android.externalstorage.documents/document/primary%3AWhatsApp%2FMedia%2F.Statuses%2Fphoto.jpg";
        ModelWhatsAppStatus status = new ModelWhatsAppStatus();
        status.filePath = uri;
        status.fileName = "photo.jpg";
        // Source 1 with a single status, opened at position 0.
        WhatsappFullScreenStatusActivity viewer = open(1, 0, status).get();
        currentPage(viewer).findViewById(R.id.clShareOption).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM));
        currentPage(viewer).findViewById(R.id.clWhatsappShare).performClick();
        assertEquals(Uri.parse(uri), shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The host draws no frames: the test hands the player its surface and reports the first frame. */
    private static void playWhenShown(JZVideoPlayer player) {
        // Once the looper has run, the player must be in the preparing state, waiting for a
        // surface.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // The shadow media player only prepares data sources it has media info for, so the URL the
        // player uses is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getCurrentUrl().toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Reporting a surface on the library's shared texture view is what leads the library to
        // open its media player.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        JZMediaSystem media = (JZMediaSystem) JZMediaManager.instance().jzMediaInterface;
        // Preparation runs off the test thread, so runUntil waits until a media player exists and
        // its shadow reports STARTED.
        TestHost.runUntil(() -> media.mediaPlayer != null && shadowOf(media.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // Only the rendering-start info event moves the player on to playing. The wait after it
        // lets the resulting state change arrive.
        shadowOf(media.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        TestHost.runUntil(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
    }

    /**
     * Writes the text as the file's bytes into the statuses folder under external storage,
     * creating the folder if it is missing, and returns the file. The saved-video URL checked in
     * the second test points into this folder.
     */
    private static File status(String name, String content) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /**
     * Wraps each file as a status model with its full path and file name, then opens the viewer on
     * that list.
     */
    private static ActivityController<WhatsappFullScreenStatusActivity> open(int source, int position, File... files) {
        ModelWhatsAppStatus[] statuses = new ModelWhatsAppStatus[files.length];
        for (int i = 0; i < files.length; i++) {
            statuses[i] = new ModelWhatsAppStatus();
            statuses[i].filePath = files[i].getPath();
            statuses[i].fileName = files[i].getName();
        }
        return open(source, position, statuses);
    }

    /**
     * Puts the status list, source and start position into the intent, then runs the activity
     * through setup and makes it visible. It then idles the main looper so the pager's first page
     * is attached and resumed before any test looks for it.
     */
    private static ActivityController<WhatsappFullScreenStatusActivity> open(int source, int position, ModelWhatsAppStatus... list) {
        ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<>(Arrays.asList(list));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsappFullScreenStatusActivity.class)
                .putExtra(WhatsappFullScreenStatusActivity.EXTRA_STATUSES, statuses)
                .putExtra(WhatsappFullScreenStatusActivity.EXTRA_SOURCE, source)
                .putExtra(WhatsappFullScreenStatusActivity.EXTRA_POSITION, position);
        ActivityController<WhatsappFullScreenStatusActivity> controller = Robolectric.buildActivity(WhatsappFullScreenStatusActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Only the page on screen is resumed. */
    private static View currentPage(WhatsappFullScreenStatusActivity viewer) {
        // Neighbouring pages also exist as fragments in the manager, so the resumed one is taken
        // as the page on screen. If none is resumed, the test fails with an AssertionError.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return page.getView();
            }
        }
        throw new AssertionError("no page shown");
    }
}
