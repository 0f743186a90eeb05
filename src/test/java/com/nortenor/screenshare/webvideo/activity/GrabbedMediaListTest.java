/*
 * Tests ViewPagerActivity, the list of media grabbed from web pages, by filling the static
 * MediaRegistry.collection before each test and opening the activity with a "type" extra. open()
 * builds the activity and idles the main looper so its list is loaded, and tapItem clicks a
 * laid-out row and idles again so any dialog or started activity can be read. Whether a tap casts,
 * asks for a TV or asks for Wi-Fi depends on TestHost's Wi-Fi switch and on
 * AppConfig.connectedDevice. Every static these tests touch is reset in tearDown so no test sees
 * another's media or device.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.discovery.DiscoveryManager;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.utils.AppConfig;


import media.MediaCollection;
import registry.MediaRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The grabbed-media list (ViewPagerActivity) that the dashboard's video and image buttons open. */
@RunWith(RobolectricTestRunner.class)
public class GrabbedMediaListTest {

    @Before
    public void setUp() {
        // Each test starts from a new collection holding two videos in a known order, with sizes
        // given as strings.
        MediaRegistry.collection = new MediaCollection();
        MediaRegistry.collection.addVideo(null, "http://localhost/one.mp4", "one.mp4", "100", "video/mp4");
        MediaRegistry.collection.addVideo(null, "http://localhost/two.mp4", "two.mp4", "200", "video/mp4");
    }

    @After
    public void tearDown() {
        // These are static fields, so they are cleared here, along with the discovery system
        // property, to keep one test's media and TV from carrying into the next.
        MediaRegistry.collection = null;
        AppConfig.mediaList = null;
        AppConfig.connectedDevice = null;
        System.clearProperty(DiscoveryManager.TVS_PROPERTY);
    }

    @Test
    public void showsTheGrabbedMediaOfItsTypeAsListOrGridOrTheEmptyText() {
        ViewPagerActivity videos = open("VIDEO");
        RecyclerView recycler = videos.findViewById(R.id.mediaRecycler);
        assertEquals("Video", videos.getLayoutHelper().tvTitle.getText().toString());
        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Row 1 shows two.mp4 and AppConfig.mediaList[1] holds its path, so the list keeps
        // insertion order and mirrors the adapter.
        assertEquals("two.mp4", ((TextView) recycler.getChildAt(1).findViewById(R.id.bucket_folder_name)).getText().toString());
        assertEquals("http://localhost/two.mp4", AppConfig.mediaList.get(1).getMedia_path());

        // The grid toggle switches to two columns and hides itself in favour of the list toggle.
        videos.getLayoutHelper().ivGrid.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, videos.getLayoutHelper().ivList.getVisibility());
        assertEquals(View.GONE, videos.getLayoutHelper().ivGrid.getVisibility());
        videos.getLayoutHelper().ivList.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In this activity list mode uses a layout manager that is not a GridLayoutManager, rather
        // than a one-column grid.
        assertFalse(recycler.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, videos.getLayoutHelper().ivGrid.getVisibility());

        // setUp added no images, so the IMAGE screen shows its empty layout and hides the
        // recycler.
        ViewPagerActivity images = open("IMAGE");
        assertEquals("Image", images.getLayoutHelper().tvTitle.getText().toString());
        assertEquals(View.VISIBLE, images.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("No images found", ((TextView) images.findViewById(R.id.emptyText)).getText().toString());
        assertEquals(View.GONE, images.findViewById(R.id.mediaRecycler).getVisibility());
    }

    @Test
    public void aTapCastsWithATvAndOtherwiseAsksForOneOrForWifi() {
        // Without Wi-Fi the settings dialog comes first, whatever the device state.
        TestHost.setWifi(false);
        ViewPagerActivity videos = open("VIDEO");
        tapItem(videos, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialogTextGoToSettings));

        // With Wi-Fi on but no connected device, a tap shows the connection-issue dialog and
        // starts nothing.
        TestHost.setWifi(true);
        tapItem(videos, 1);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals(videos.getString(R.string.str_device_connection_issue_msg),
                ((TextView) asked.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(null, shadowOf(videos).getNextStartedActivity());

        // Once a device is connected, the tap opens VideoPlayerActivity with the tapped row as
        // "position", and mediaList still indexes the same files.
        AppConfig.connectedDevice = TestHost.connectedTv();
        tapItem(videos, 1);
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("position", -1));
        assertEquals("http://localhost/two.mp4", AppConfig.mediaList.get(1).getMedia_path());

        // The image is added after setUp, so a new IMAGE screen is opened to load it. It is the
        // only image, hence position 0.
        MediaRegistry.collection.addImage(null, "http://localhost/pic.jpg", "pic.jpg", "50", "image/jpeg");
        ViewPagerActivity images = open("IMAGE");
        tapItem(images, 0);
        started = shadowOf(images).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("position", -1));
        assertEquals("http://localhost/pic.jpg", AppConfig.mediaList.get(0).getMedia_path());
    }

    private static ViewPagerActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra("type", type);
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        // Loading is posted to the main looper, so the activity is idled before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapItem(ViewPagerActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.mediaRecycler);
        // getChildAt takes an index among laid-out children. It matches the adapter position here
        // only because the short list starts at the top with every row laid out.
        recycler.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
