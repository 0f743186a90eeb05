/*
 * Tests MediaActivityNew, which lists the device's images, videos and audio from MediaStore in one
 * fragment per kind, with folder rows above the files and a list/grid toggle. Files are added
 * through MediaStoreHost (store), each written as a real file under external storage, and open()
 * starts the activity with the kind as both fragment key and title, while loaded() waits for the
 * background query to finish. The tap tests combine TestHost's Wi-Fi switch and connected TV, a
 * bound ConnectionService and a local connectivity broadcast to go from list to player and back.
 * setUp and tearDown reset the static preferences store, AppConfig fields and the discovery
 * property, because activities in later tests read them.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.google.android.material.navigation.NavigationView;
import com.nortenor.screenshare.webvideo.AppLauncher;
import com.nortenor.screenshare.webvideo.MediaStoreHost;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.services.ConnectionService;
import com.nortenor.screenshare.webvideo.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.media.ui.AudioFragment;
import app.media.ui.ImageFragment;
import app.media.ui.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The phone's media screen: its ways in, the three lists over MediaStore, tap to cast and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MediaActivityNewTest {
    /**
     * These are the three external collections that add() writes into and the screen's three lists
     * query.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new MediaStoreHost is installed before every test, so each test starts with an empty
     * store.
     */
    private MediaStoreHost store;

    @Before
    public void setUp() throws Exception {
        // A new test is a new process: drop the preferences store an earlier test's Application made.
        Field preferences = MyApplication.class.getDeclaredField("preferencesStore");
        // The field is static, so a null receiver is passed to set() and the next Application
        // builds a fresh store.
        preferences.setAccessible(true);
        preferences.set(null, null);
        store = MediaStoreHost.install();
        // Wi-Fi is on by default. The tests that need it off switch it per step.
        TestHost.setWifi(true);
        // A cast starts the app's web server, which then stays up for the JVM
        TestHost.pointWebServerHere();
    }

    @After
    public void tearDown() {
        // A cast in one test leaves connectedDevice, isCasting and currentMedia set, so they are
        // cleared here. videoViewMode is reset because the grid choice outlives the activity, as
        // the video test shows.
        System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        AppConfig.connectedDevice = null;
        AppConfig.isCasting = false;
        AppConfig.currentMedia = null;
        AppConfig.videoViewMode = 101;
    }

    @Test
    public void drawerOpensEachListUnderItsTitleWithTheHeader() {
        // With the permission granted, the drawer goes straight to MediaActivityNew instead of
        // StorageAccessActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        int[] items = {R.id.navVideos, R.id.navImages, R.id.navAudios};
        String[] titles = {"Videos", "Images", "Audios"};
        Class<?>[] fragments = {VideoFragment.class, ImageFragment.class, AudioFragment.class};
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) dashboard.findViewById(R.id.navView)).getMenu().performIdentifierAction(items[i], 0);
            // AppLauncher.startNext turns the recorded intent into a running activity so its
            // screen can be inspected.
            MediaActivityNew media = (MediaActivityNew) AppLauncher.startNext(shadowOf(dashboard).getNextStartedActivity());
            idle();
            assertEquals(titles[i], title(media));
            assertTrue(fragments[i].isInstance(shown(media)));
            // The header views are all visible, and with no device connected only the disconnected
            // cast button shows.
            for (int id : new int[]{R.id.topBar, R.id.btnBack, R.id.btnCastDisconnected, R.id.ivGrid}) {
                assertEquals(View.VISIBLE, media.findViewById(id).getVisibility());
            }
            assertEquals(View.GONE, media.findViewById(R.id.btnCastConnected).getVisibility());
        }
    }

    @Test
    public void imagesShowAlbumsWithCountsAndTheChosenAlbumInOneOrTwoColumns() throws Exception {
        // The store is still empty here, so this screen shows the empty text.
        MediaActivityNew empty = open("Images");
        assertEquals("No images found", ((TextView) empty.findViewById(R.id.txt_not_media_found)).getText().toString());

        // The dates added are 100, 300 and 200, and the first folder in each path names the album.
        // add() returns the written file so its path can be compared later.
        add(IMAGES, "Camera/beach.png", png(), "image/png", 100, null, null);
        add(IMAGES, "Camera/hills.png", png(), "image/png", 300, null, null);
        File shot = add(IMAGES, "Screenshots/shot.png", png(), "image/png", 200, null, null);
        MediaActivityNew media = open("Images");
        RecyclerView albums = media.findViewById(R.id.recyclerViewAlbum);
        RecyclerView images = media.findViewById(R.id.recyclerView);
        // rowTexts joins each row's visible texts, so album rows read as name then count: Camera
        // with 2, then Screenshots with 1.
        assertEquals(Arrays.asList("Camera", "2", "Screenshots", "1"), rowTexts(albums));
        // Before any album is tapped, the first album's two images are listed.
        assertEquals(2, images.getAdapter().getItemCount());

        // Tapping Screenshots reloads in the background, so this waits for the single image. The
        // title then becomes the album name.
        row(albums, 1).performClick();
        TestHost.runUntil(() -> images.getAdapter().getItemCount() == 1);
        assertEquals("Screenshots", title(media));
        assertEquals(shot.getPath(), AppConfig.mediaList.get(0).getMedia_path());

        assertColumns(media, images);
    }

    @Test
    public void videosShowFoldersWithCountsAndTheChosenFolderWithDurationsAndSizes() throws Exception {
        MediaActivityNew empty = open("Videos");
        assertEquals("No videos found", ((TextView) empty.findViewById(R.id.txt_not_media_found)).getText().toString());

        // Sizes are 1 MiB, 1 KiB and 1.5 MiB, and durations are 61 s, 5 s and 3723 s, so both the
        // formatted size and the formatted duration can be traced.
        add(VIDEOS, "Movies/trip.mp4", new byte[1024 * 1024], "video/mp4", 300, 61_000L, null);
        add(VIDEOS, "Movies/party.mp4", new byte[1024], "video/mp4", 100, 5_000L, null);
        add(VIDEOS, "Camera/clip.mp4", new byte[3 * 1024 * 1024 / 2], "video/mp4", 200, 3_723_000L, null);
        MediaActivityNew media = open("Videos");
        RecyclerView folders = media.findViewById(R.id.recyclerVideoAlbum);
        RecyclerView videos = media.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Movies", "2", "Camera", "1"), rowTexts(folders));
        assertEquals(2, videos.getAdapter().getItemCount());
        // The first Movies entry is trip.mp4, the newer of the two. 61,000 ms formats as 00:01:01
        // and 1,048,576 bytes as 1.00 MB.
        assertEquals("00:01:01", AppConfig.mediaList.get(0).getMedia_duration());
        assertEquals("1.00 MB", AppConfig.mediaList.get(0).getMedia_size());

        row(folders, 1).performClick();
        TestHost.runUntil(() -> videos.getAdapter().getItemCount() == 1);
        assertEquals("Camera", title(media));
        MediaModel clip = AppConfig.mediaList.get(0);
        // 3,723,000 ms is 1 h 2 min 3 s, giving 01:02:03, and 1,572,864 bytes divided by 1,048,576
        // is 1.5, giving 1.50 MB.
        assertEquals("clip.mp4 01:02:03 1.50 MB", clip.getMedia_name() + " " + clip.getMedia_duration() + " " + clip.getMedia_size());

        assertColumns(media, videos);
        // The chosen grid stays for the next visit, and so does the toggle that leaves it.
        media.findViewById(R.id.ivGrid).performClick();
        // A new activity reads back the grid chosen on the previous one.
        MediaActivityNew again = open("Videos");
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) again.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivList).getVisibility());
    }

    @Test
    public void audioListsEveryFileNewestFirstAsListOrGrid() throws Exception {
        MediaActivityNew empty = open("Audios");
        assertEquals("No audio found", ((TextView) empty.findViewById(R.id.txt_not_media_found)).getText().toString());

        // Dates are 100, 300 and 200. memo.m4a is stored without a duration or artist.
        add(AUDIO, "Music/intro.mp3", new byte[100], "audio/mpeg", 100, 90_000L, "Band");
        add(AUDIO, "Podcasts/talk.mp3", new byte[100], "audio/mpeg", 300, 600_000L, "Host");
        add(AUDIO, "Recordings/memo.m4a", new byte[100], "audio/mp4", 200, null, null);
        MediaActivityNew media = open("Audios");
        RecyclerView list = media.findViewById(R.id.recyclerView);
        // Rows are listed newest first (talk at 300, then intro at 100), each as name, artist and
        // duration. 600,000 ms reads as 00:10:00 and 90,000 ms as 00:01:30, and memo.m4a does not
        // appear.
        assertEquals(Arrays.asList("talk.mp3", "Host", "00:10:00", "intro.mp3", "Band", "00:01:30"), rowTexts(list));

        assertColumns(media, list);
    }

    @Test
    public void audioFollowsTheStoredSortType() throws Exception {
        add(AUDIO, "Music/b-side.mp3", new byte[10], "audio/mpeg", 100, 1_000L, null);
        add(AUDIO, "Music/Anthem.mp3", new byte[10], "audio/mpeg", 200, 1_000L, null);
        add(AUDIO, "Music/chorus.mp3", new byte[10], "audio/mpeg", 300, 1_000L, null);
        // sortTypes and orders are parallel. Dates are b-side 100, Anthem 200 and chorus 300,
        // which is what the two date orders follow.
        int[] sortTypes = {1, 2, 3, 0};
        String[][] orders = {
                {"Anthem.mp3", "b-side.mp3", "chorus.mp3"},   // by name
                {"b-side.mp3", "Anthem.mp3", "chorus.mp3"},   // oldest first
                {"chorus.mp3", "Anthem.mp3", "b-side.mp3"},   // newest first
                {"chorus.mp3", "Anthem.mp3", "b-side.mp3"}};  // unknown: as MediaStore gives them
        for (int i = 0; i < sortTypes.length; i++) {
            // commit() writes synchronously, so the new sort type is stored before open() reads
            // it.
            app.getSharedPreferences("power_bomb", 0).edit().putInt("audio_sorting_type", sortTypes[i]).commit();
            open("Audios");
            assertEquals("sort type " + sortTypes[i], Arrays.asList(orders[i]), names());
        }

        // A file lacking its date: first when oldest come first, last when newest do, also on a re-sort.
        ContentValues undated = new ContentValues();
        // Anthem's DATE_ADDED is set to null to check where an undated file lands.
        undated.putNull(MediaStore.MediaColumns.DATE_ADDED);
        app.getContentResolver().update(AUDIO, undated, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"Anthem.mp3"});
        // Type 2 is oldest first, and the undated Anthem comes first.
        app.getSharedPreferences("power_bomb", 0).edit().putInt("audio_sorting_type", 2).commit();
        MediaActivityNew media = open("Audios");
        assertEquals(Arrays.asList("Anthem.mp3", "b-side.mp3", "chorus.mp3"), names());
        app.getSharedPreferences("power_bomb", 0).edit().putInt("audio_sorting_type", 3).commit();
        // The grid toggle re-sorts the loaded list with the newly stored type 3 without reopening,
        // and this time Anthem goes last.
        media.findViewById(R.id.ivGrid).performClick();
        idle();
        assertEquals(Arrays.asList("chorus.mp3", "b-side.mp3", "Anthem.mp3"), names());
    }

    @Test
    public void aLoadThatEndsAfterALaterTapLeavesTheTappedFolderShown() throws Exception {
        add(IMAGES, "Camera/beach.png", png(), "image/png", 100, null, null);
        add(IMAGES, "Camera/hills.png", png(), "image/png", 300, null, null);
        add(IMAGES, "Screenshots/shot.png", png(), "image/png", 200, null, null);
        add(VIDEOS, "Movies/trip.mp4", new byte[10], "video/mp4", 300, 1_000L, null);
        add(VIDEOS, "Movies/party.mp4", new byte[10], "video/mp4", 100, 1_000L, null);
        add(VIDEOS, "Camera/clip.mp4", new byte[10], "video/mp4", 200, 1_000L, null);
        String[] kinds = {"Images", "Videos"};
        int[] folderLists = {R.id.recyclerViewAlbum, R.id.recyclerVideoAlbum};
        for (int i = 0; i < kinds.length; i++) {
            MediaActivityNew media = open(kinds[i]);
            RecyclerView folders = media.findViewById(folderLists[i]);
            RecyclerView files = media.findViewById(R.id.recyclerView);
            // The first folder's files come slowly; the second folder is tapped meanwhile.
            CountDownLatch slow = new CountDownLatch(1);
            // The store holds the next query on this latch and sets slowNext back to null once it
            // has taken it, which is what the next poll waits for.
            store.slowNext = slow;
            row(folders, 0).performClick();
            TestHost.runUntil(() -> store.slowNext == null);
            idle();
            row(folders, 1).performClick();
            TestHost.runUntil(() -> files.getAdapter().getItemCount() == 1);
            // The slow load is released only after the second folder's single file is shown.
            slow.countDown();
            // The late result gets about 500 ms of real time plus main-looper idles to arrive. The
            // first folder holds two files in both kinds, so a count of 1 shows the late load did
            // not replace the tapped folder.
            for (int wait = 0; wait < 10; wait++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(kinds[i], 1, files.getAdapter().getItemCount());
            assertEquals(kinds[i], 1, AppConfig.mediaList.size());
        }
    }

    @Test
    public void aMediaModelWithAPreviewSerializesWithoutIt() throws Exception {
        MediaModel model = new MediaModel();
        model.setPreview(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Bitmap is not Serializable, so this write throws unless the preview is left out of the
        // serialized form.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
    }

    @Test
    public void tapWithATvOpensThePlayerAtThatPositionAndItsGoBackReopensTheList() throws Exception {
        // Each kind has an older b file, so in newest-first order row 1 is always the b file.
        add(IMAGES, "Camera/a.png", png(), "image/png", 200, null, null);
        add(IMAGES, "Camera/b.png", png(), "image/png", 100, null, null);
        add(VIDEOS, "Movies/a.mp4", new byte[10], "video/mp4", 200, 1_000L, null);
        add(VIDEOS, "Movies/b.mp4", new byte[10], "video/mp4", 100, 1_000L, null);
        add(AUDIO, "Music/a.mp3", new byte[10], "audio/mpeg", 200, 1_000L, null);
        add(AUDIO, "Music/b.mp3", new byte[10], "audio/mpeg", 100, 1_000L, null);
        ConnectableDevice tv = connectTv();
        String[] kinds = {"Images", "Videos", "Audios"};
        Class<?>[] players = {ImageActivity.class, VideoPlayerActivity.class, VideoPlayerActivity.class};
        Class<?>[] lists = {ImageFragment.class, VideoFragment.class, AudioFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            // The device is reconnected each round because the previous round disconnected it.
            tv.connect();
            idle();
            AppConfig.connectedDevice = tv;
            MediaActivityNew media = open(kinds[i]);
            assertEquals(View.VISIBLE, media.findViewById(R.id.btnCastConnected).getVisibility());
            row(media.findViewById(R.id.recyclerView), 1).performClick();
            idle();
            Intent play = shadowOf(media).getNextStartedActivity();
            assertEquals(players[i].getName(), play.getComponent().getClassName());
            assertEquals(1, play.getIntExtra("position", -1));
            assertTrue(new File(AppConfig.mediaList.get(1).getMedia_path()).getName().startsWith("b."));

            // The network drops and the TV with it; the player's dialog offers to go back to the list.
            ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
            // Binding to ConnectionService now resolves to this service's binder, so the player
            // can bind to it.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
                    service.onBind(new Intent(app, ConnectionService.class)));
            Activity player = AppLauncher.startNext(play);
            idle();
            // sendBroadcastSync delivers the status 0 broadcast before returning, so receivers
            // have run before the TV disconnects.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("net_connectivity_local_check").putExtra("status", 0));
            tv.disconnect();
            idle();
            // The dialog's go-back-to-list button is btnNo in the image player and btnYes in the
            // video player.
            ShadowDialog.getLatestDialog().findViewById(player instanceof ImageActivity ? R.id.btnNo : R.id.btnYes).performClick();
            // The intent the player started is launched, and the test waits for the list to load,
            // so it is the reopened screen that gets checked.
            MediaActivityNew back = loaded((MediaActivityNew) AppLauncher.startNext(shadowOf(player).getNextStartedActivity()));
            assertEquals(kinds[i], title(back));
            assertTrue(lists[i].isInstance(shown(back)));
            assertEquals(2, ((RecyclerView) back.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            // The service is destroyed so the next round binds to a freshly built one.
            service.onDestroy();
        }
    }

    @Test
    public void tapWithoutATvAsksToConnectAndWithoutWifiToTurnItOn() throws Exception {
        add(IMAGES, "Camera/a.png", png(), "image/png", 200, null, null);
        add(VIDEOS, "Movies/a.mp4", new byte[10], "video/mp4", 200, 1_000L, null);
        add(AUDIO, "Music/a.mp3", new byte[10], "audio/mpeg", 200, 1_000L, null);
        for (String kind : new String[]{"Images", "Videos", "Audios"}) {
            // With Wi-Fi on and no device, the tap leads to the connection dialog, then to the
            // device list, which is skipped.
            TestHost.setWifi(true);
            MediaActivityNew media = open(kind);
            row(media.findViewById(R.id.recyclerView), 0).performClick();
            idle();
            Dialog connect = ShadowDialog.getLatestDialog();
            assertTrue(connect.isShowing());
            assertEquals(app.getString(R.string.str_device_connection_issue_msg), ((TextView) connect.findViewById(R.id.txtMessage)).getText().toString());
            connect.findViewById(R.id.btnSearchDevice).performClick();
            idle();
            Dialog devices = ShadowDialog.getLatestDialog();
            assertTrue(devices.isShowing());
            assertNotNull(devices.findViewById(R.id.recyclerviewDeviceList));
            devices.findViewById(R.id.btnSkip).performClick();

            // With Wi-Fi off, the same tap shows the settings dialog, and no player starts.
            TestHost.setWifi(false);
            row(media.findViewById(R.id.recyclerView), 0).performClick();
            idle();
            Dialog wifi = ShadowDialog.getLatestDialog();
            assertTrue(wifi.isShowing());
            assertNotNull(wifi.findViewById(R.id.dialogTextGoToSettings));
            assertNull(shadowOf(media).getNextStartedActivity());
        }
    }

    @Test
    public void backLeavesTheMediaScreen() {
        MediaActivityNew media = open("Images");
        media.findViewById(R.id.btnBack).performClick();
        assertTrue(media.isFinishing());
    }

    // ---- helpers ----

    private MediaActivityNew open(String kind) {
        // The kind is used as both the fragment key and the title, so title() reads back the kind.
        Intent intent = new Intent(app, MediaActivityNew.class)
                .putExtra(AppConfig.fragmentRequestKey, kind)
                .putExtra(AppConfig.titleExtraKey, kind);
        return loaded(Robolectric.buildActivity(MediaActivityNew.class, intent).setup().get());
    }

    private static MediaActivityNew loaded(MediaActivityNew media) {
        // Loaded when the list holds files (albums and folders are types 5 to 7) or the empty text shows.
        TestHost.runUntil(() -> media.findViewById(R.id.linear_no_media).getVisibility() == View.VISIBLE
                || !AppConfig.mediaList.isEmpty() && AppConfig.mediaList.get(0).getMedia_type() < 5);
        // A final idle lets the adapter lay out the rows so row() can find their holders.
        idle();
        return media;
    }

    private static void idle() {
        // 500 ms of simulated time also runs delayed main-thread posts, not just those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private File add(Uri collection, String path, byte[] content, String mime, long dateAdded, Long durationMs,
                     String artist) throws IOException {
        // Paths are relative to external storage, and their first directory becomes the album or
        // folder the screen groups by.
        return store.add(collection, new File(Environment.getExternalStorageDirectory(), path), content, mime, dateAdded, durationMs, artist);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real encoded 4x4 PNG is produced so the image files hold decodable data.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private ConnectableDevice connectTv() {
        // The device is stored in the static AppConfig field that the screens read, and returned
        // so the test can connect and disconnect it.
        AppConfig.connectedDevice = TestHost.connectedTv();
        return AppConfig.connectedDevice;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // AppConfig.mediaList is the list the last load produced, so this reads the order
        // currently shown.
        for (MediaModel model : AppConfig.mediaList) {
            names.add(model.getMedia_name());
        }
        return names;
    }

    private static String title(MediaActivityNew media) {
        return ((TextView) media.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static Fragment shown(MediaActivityNew media) {
        return media.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out. The class's
     * tall-screen qualifier keeps every row in these small lists laid out.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // AppLauncher.visibleTexts gives a row's shown texts in order, which is what makes
            // name, count or artist, duration sequences.
            texts.addAll(AppLauncher.visibleTexts(row(list, i)));
        }
        return texts;
    }

    /** The grid toggle gives two columns, the list toggle one; each toggle then shows the other. */
    private static void assertColumns(MediaActivityNew media, RecyclerView list) {
        // List mode here is a GridLayoutManager with one span, so the same cast works in both
        // modes.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        media.findViewById(R.id.ivGrid).performClick();
        idle();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, media.findViewById(R.id.ivGrid).getVisibility());
        media.findViewById(R.id.ivList).performClick();
        idle();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, media.findViewById(R.id.ivGrid).getVisibility());
    }
}
