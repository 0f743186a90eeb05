/*
 * Robolectric tests of the TV workflow on the dashboard, the media screen and the grabbed-media
 * list, each run for every Screen in a loop. setUp builds the search and connection services and
 * registers their binders, so the screens' bind calls reach them. TVs come from the castsdk.tvs
 * system property written by tv and setTvs. idle both advances the main looper and delivers
 * requested service starts. Each iteration ends with close, so the next screen starts with no TV
 * connected or known; tearDown clears what close leaves.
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
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.nortenor.screenshare.webvideo.AppLauncher;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.services.CastDeviceSearchServices;
import com.nortenor.screenshare.webvideo.services.ConnectionService;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import media.MediaCollection;
import registry.MediaRegistry;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The TV jobs in each screen that offers them, with TVs named by the castsdk.tvs setting: finding
 * TVs, the device list, connecting, pairing, stopping a cast and a lost connection.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {

    /** A screen offering the TV jobs: how the app starts it and how its user opens the device list. */
    private static final class Screen {
        /**
         * Builds and sets up a fresh activity on each call.
         */
        final Supplier<ActivityController<? extends Activity>> start;
        /**
         * What the user does to bring up the device-list dialog on a started activity.
         */
        final Consumer<Activity> openList;
        /** The cast button's two forms; 0 when the screen has none. */
        final int castOff, castOn;

        Screen(Supplier<ActivityController<? extends Activity>> start, Consumer<Activity> openList, int castOff, int castOn) {
            this.start = start;
            this.openList = openList;
            this.castOff = castOff;
            this.castOn = castOn;
        }
    }

    /**
     * The dashboard opens the list straight from its off-state cast button.
     */
    private static final Screen DASHBOARD = new Screen(() -> Robolectric.buildActivity(DashboardActivity.class).setup(),
            a -> {
                a.findViewById(R.id.castOff).performClick();
                idle(1);
            }, R.id.castOff, R.id.castOn);
    /** Opened from the Dashboard's drawer with the extras it sends. */
    private static final Screen MEDIA = new Screen(() -> Robolectric.buildActivity(MediaActivityNew.class,
            new Intent(app(), MediaActivityNew.class).putExtra(AppConfig.fragmentRequestKey, "Images").putExtra(AppConfig.titleExtraKey, "Images")).setup(),
            a -> {
                // Here the off-state cast button may first show the connection-issue dialog, whose
                // search button opens the list.
                a.findViewById(R.id.btnCastDisconnected).performClick();
                searchFromConnectionDialog();
            }, R.id.btnCastDisconnected, R.id.btnCastConnected);
    /** The browser's grabbed images (one, served here), opened from the Dashboard's images button; a tap on it asks for a TV. */
    private static final Screen GRABBED = new Screen(() -> grabbed("IMAGE"), CastJobsTest::tapGrabbed, 0, 0);
    /**
     * Same as GRABBED but with one served video; only the stop-casting test uses it.
     */
    private static final Screen GRABBED_VIDEO = new Screen(() -> grabbed("VIDEO"), CastJobsTest::tapGrabbed, 0, 0);

    private static ServiceController<CastDeviceSearchServices> search;
    private static ServiceController<ConnectionService> cast;
    private static HttpServer server;
    /**
     * Never reset, so every TV string built in a run gets a new number and name: the first is TV1
     * and the next TV2.
     */
    private static int tvCount;

    @Before
    public void setUp() throws Exception {
        // The host: binding the search or cast service reaches the app's own service.
        search = Robolectric.buildService(CastDeviceSearchServices.class).create();
        cast = Robolectric.buildService(ConnectionService.class).create();
        // From here on, binding with an intent for the service class hands back that binder, as
        // Android would for a bound service.
        bindable(CastDeviceSearchServices.class, search.get().onBind(null));
        bindable(ConnectionService.class, cast.get().onBind(null));
        server = TestHost.server();
        // Wi-Fi starts connected; each test still broadcasts the state with wifi once a screen is
        // up.
        TestHost.setWifi(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("castsdk.tvs");
        // Clears the process-wide device list and the connected TV, so the next test's screens
        // start with none.
        MyApplication.Companion.setConnectedDevices(new ArrayList<>());
        AppConfig.connectedDevice = null;
        // Ends the discovery manager's work before the next test.
        DiscoveryManager.getInstance().onDestroy();
    }

    @Test
    public void discoveryListsEachFoundTvOnceDropsLostOnesAndStopsWhenWifiIsLost() {
        // Each round uses two new TVs, so names from an earlier round never match.
        for (Screen screen : Arrays.asList(DASHBOARD, MEDIA, GRABBED)) {
            String den = tv("none"), attic = tv("none");
            setTvs(den, attic);
            ActivityController<? extends Activity> c = screen.start.get();
            // After the connected broadcast and its 2 s idle, both TVs are expected in the app's
            // list, in setting order.
            wifi(true);
            assertEquals(names(den, attic), names(MyApplication.Companion.getConnectedDevices()));
            screen.openList.accept(c.get());
            // rows flattens each TV to its name and then its address, so two TVs give four texts.
            assertEquals(rows(den, attic), rows());
            dialogWith(R.string.msg_select_device).findViewById(R.id.btnRefresh).performClick();
            idle(2);
            // A refresh that finds the same TVs again must not list them twice.
            assertEquals(rows(den, attic), rows());

            setTvs(attic);
            // Five seconds with only attic set is enough for den to drop from both the dialog and
            // the app's list.
            idle(5);
            assertEquals(rows(attic), rows());
            assertEquals(names(attic), names(MyApplication.Companion.getConnectedDevices()));

            ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            // With Wi-Fi off, the settings link in the Wi-Fi-lost dialog is expected to open the
            // system Wi-Fi panel.
            wifi(false);
            dialogWith(R.string.msg_wifi_disconnected).findViewById(R.id.dialogTextGoToSettings).performClick();
            assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app()).getNextStartedActivity().getAction());
            setTvs(den, attic);
            idle(5);
            // Discovery has stopped, so den coming back is not listed.
            assertEquals(rows(attic), rows());
            close(c);
        }

        // A screen opened over the Dashboard takes up its TVs and searches again; the Dashboard's
        // list keeps each once.
        for (Screen screen : Arrays.asList(MEDIA, GRABBED)) {
            String den = tv("none"), attic = tv("none");
            setTvs(den, attic);
            ActivityController<? extends Activity> dashboard = DASHBOARD.start.get();
            wifi(true);
            ActivityController<? extends Activity> c = screen.start.get();
            wifi(true);
            // Bound connections while both screens are up; closing GRABBED must release exactly
            // one.
            int bound = shadowOf(app()).getBoundServiceConnections().size();
            c.pause().stop().destroy();
            if (screen == GRABBED) {
                // The grabbed list lets its search service go when it closes.
                assertEquals(bound - 1, shadowOf(app()).getBoundServiceConnections().size());
            }
            // The dashboard, left open underneath, still lists each TV once after the other screen
            // has searched too.
            DASHBOARD.openList.accept(dashboard.get());
            assertEquals(rows(den, attic), rows());
            close(dashboard);
        }
    }

    @Test
    public void deviceListSaysNoneFoundRefreshFillsItAndSkipClosesIt() {
        for (Screen screen : Arrays.asList(DASHBOARD, MEDIA, GRABBED)) {
            ActivityController<? extends Activity> c = screen.start.get();
            wifi(true);
            screen.openList.accept(c.get());
            // With no TVs set, the dialog's visible texts are exactly the title, the no-devices
            // message and the two buttons, in layout order.
            Dialog list = dialogWith(R.string.msg_select_device);
            List<String> noneFound = Arrays.asList(string(R.string.msg_select_device), string(R.string.msg_no_devices),
                    string(R.string.label_skip), string(R.string.label_refresh));
            assertEquals(noneFound, texts(list));
            list.findViewById(R.id.btnRefresh).performClick();
            idle(2);
            // A refresh with still no TVs leaves the same texts.
            assertEquals(noneFound, texts(list));

            String den = tv("none");
            setTvs(den);
            // A TV set after the dialog opened appears only after a refresh.
            list.findViewById(R.id.btnRefresh).performClick();
            idle(2);
            assertEquals(rows(den), rows());
            list.findViewById(R.id.btnSkip).performClick();
            // Skip closes the dialog without picking a TV.
            assertFalse(list.isShowing());
            close(c);
        }
    }

    @Test
    public void pickingATvConnectsItAndSwitchesTheCastButton() {
        for (Screen screen : Arrays.asList(DASHBOARD, MEDIA, GRABBED)) {
            String den = tv("none"), attic = tv("none");
            setTvs(den, attic);
            ActivityController<? extends Activity> c = screen.start.get();
            wifi(true);
            screen.openList.accept(c.get());
            // Picking connects the chosen TV; pick idles 1 s so the connect callbacks run.
            pick(attic);
            assertEquals(names(attic), names(Arrays.asList(AppConfig.connectedDevice)));
            assertTrue(AppConfig.connectedDevice.isConnected());
            // The list closes after a pick, so no showing dialog has its title.
            assertNull(dialogWith(R.string.msg_select_device));
            // The success toast has a custom view, so that view is searched for the text.
            assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(string(R.string.str_device_connected_successfully)));
            // The off button is hidden and the on button shown; this is skipped for GRABBED, whose
            // castOn is 0.
            assertCastButton(c.get(), screen.castOff, screen.castOn, true);
            close(c);
        }
    }

    @Test
    public void pairingByFirstScreenOrCodeAndAWrongCodeFails() {
        for (Screen screen : Arrays.asList(DASHBOARD, MEDIA, GRABBED)) {
            // den uses first_screen pairing and attic asks for the code 4321.
            String den = tv("first_screen"), attic = tv("pin:4321");
            setTvs(den, attic);
            ActivityController<? extends Activity> c = screen.start.get();
            wifi(true);
            screen.openList.accept(c.get());
            pick(den);
            // While the pair prompt shows, nothing is connected yet.
            assertNotNull(dialogWith(R.string.msg_pair));
            assertNull(AppConfig.connectedDevice);
            // Two seconds later the prompt has closed and den is connected.
            idle(2);
            assertNull(dialogWith(R.string.msg_pair));
            assertEquals(names(den), names(Arrays.asList(AppConfig.connectedDevice)));

            // The first TV leaves; the other asks for the code it shows.
            setTvs(attic);
            idle(5);
            screen.openList.accept(c.get());
            pick(attic);
            // A wrong code closes the code dialog, connects nothing and leaves the cast button
            // off.
            enterCode("1234");
            assertNull(dialogWith(R.string.msg_pairing_code));
            assertNull(AppConfig.connectedDevice);
            assertCastButton(c.get(), screen.castOff, screen.castOn, false);

            // The list must be opened again for a second try.
            screen.openList.accept(c.get());
            pick(attic);
            enterCode("4321");
            assertEquals(names(attic), names(Arrays.asList(AppConfig.connectedDevice)));
            assertCastButton(c.get(), screen.castOff, screen.castOn, true);
            close(c);
        }
    }

    @Test
    public void stopCastingAsksAndYesDisconnects() {
        // GRABBED_VIDEO joins here, so the player opened from a grabbed video is checked as well.
        for (Screen screen : Arrays.asList(DASHBOARD, MEDIA, GRABBED, GRABBED_VIDEO)) {
            setTvs(tv("none"));
            ActivityController<? extends Activity> c = screen.start.get();
            wifi(true);
            screen.openList.accept(c.get());
            // rows().get(0) is the first TV's name, which pick then finds in the list.
            pick(rows().get(0));
            Activity a = c.get();
            int castOff = screen.castOff, castOn = screen.castOn;
            if (castOn == 0) {
                // Tapped with the TV connected, a grabbed image or video opens its player, whose
                // header has the cast button.
                ((RecyclerView) a.findViewById(R.id.mediaRecycler)).getChildAt(0).performClick();
                // The tap only requests the activity; startNext builds it as the host would.
                a = AppLauncher.startNext(shadowOf(a).getNextStartedActivity());
                idle(1);
                castOff = R.id.btnCastDisconnected;
                castOn = R.id.btnCastConnected;
            }
            ConnectableDevice tv = AppConfig.connectedDevice;
            assertCastButton(a, castOff, castOn, true);

            // The on-state button asks before stopping; No must leave the same device connected.
            a.findViewById(castOn).performClick();
            dialogWith(R.string.msg_stop_cast).findViewById(R.id.btnNo).performClick();
            idle(1);
            assertNull(dialogWith(R.string.msg_stop_cast));
            assertSame(tv, AppConfig.connectedDevice);
            assertTrue(tv.isConnected());

            a.findViewById(castOn).performClick();
            // Yes disconnects the TV, clears AppConfig.connectedDevice and switches the button
            // back.
            dialogWith(R.string.msg_stop_cast).findViewById(R.id.dialogYes).performClick();
            idle(1);
            assertFalse(tv.isConnected());
            assertNull(AppConfig.connectedDevice);
            assertCastButton(a, castOff, castOn, false);
            close(c);
        }
    }

    @Test
    public void aTvThatLeavesDisconnectsAndClearsTheCastState() {
        for (Screen screen : Arrays.asList(DASHBOARD, MEDIA, GRABBED)) {
            String den = tv("none");
            setTvs(den);
            ActivityController<? extends Activity> c = screen.start.get();
            wifi(true);
            screen.openList.accept(c.get());
            pick(den);
            assertTrue(AppConfig.connectedDevice.isConnected());

            // With no TVs left in the setting, five seconds later the connected TV is expected to
            // be gone.
            setTvs();
            idle(5);
            assertNull(AppConfig.connectedDevice);
            assertCastButton(c.get(), screen.castOff, screen.castOn, false);
            if (screen == GRABBED) {
                // A tap asks for a TV again instead of opening the player.
                tapGrabbed(c.get());
                // With no TV connected, the tap shows the connection dialog, and its search button
                // reopens the device list.
                assertNotNull(dialogWith(R.string.msg_select_device));
            }
            close(c);
        }
    }

    // ---- the host's part, and what a user does and sees

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void bindable(Class<?> service, IBinder binder) {
        // Registers the binder for an intent naming the service class; Robolectric hands it to any
        // bindService call with an equal intent.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), service), new ComponentName(app(), service), binder);
    }

    /** The media the browser grabbed (one item, served here), listed as the Dashboard's buttons open it. */
    private static ActivityController<? extends Activity> grabbed(String type) {
        // A new collection replaces whatever an earlier round left in the registry.
        MediaRegistry.collection = new MediaCollection();
        if (type.equals("IMAGE")) {
            // Three zero bytes, served with the length text 3 and an empty headers string.
            MediaRegistry.collection.addImage("", TestHost.serve(server, "/cat.jpg", "image/jpeg", new byte[3]), "cat.jpg", "3", "image/jpeg");
        } else {
            MediaRegistry.collection.addVideo("", TestHost.serve(server, "/cat.mp4", "video/mp4", new byte[3]), "cat.mp4", "3", "video/mp4");
        }
        // The same type text goes to the screen as its type extra.
        return Robolectric.buildActivity(ViewPagerActivity.class, new Intent(app(), ViewPagerActivity.class).putExtra("type", type)).setup();
    }

    /** Without a TV connected, a tap on a grabbed item asks for one; its Search opens the device list. */
    private static void tapGrabbed(Activity a) {
        ((RecyclerView) a.findViewById(R.id.mediaRecycler)).getChildAt(0).performClick();
        searchFromConnectionDialog();
    }

    private static void searchFromConnectionDialog() {
        Dialog connection = dialogWith(R.string.str_device_connection_issue_msg);
        // When that dialog is not showing, only the idle runs.
        if (connection != null) {
            connection.findViewById(R.id.btnSearchDevice).performClick();
        }
        idle(1);
    }

    /** A castsdk.tvs entry for a new TV, with its own name and address. */
    private static String tv(String pairing) {
        tvCount++;
        // The third call, for example, gives an entry named TV3 with DLNA services and the given
        // pairing.
        return "TV" + tvCount + "|192.0.2." + tvCount + "|DLNA|" + pairing;
    }

    private static void setTvs(String... tvs) {
        // Entries are joined with ;, so setTvs(a, b) gives a;b.
        System.setProperty("castsdk.tvs", String.join(";", tvs));
    }

    private static List<String> names(String... tvs) {
        List<String> names = new ArrayList<>();
        for (String tv : tvs) {
            // Only the part before the first |, which is the TV's name.
            names.add(tv.split("\\|")[0]);
        }
        return names;
    }

    private static List<String> names(List<ConnectableDevice> devices) {
        List<String> names = new ArrayList<>();
        for (ConnectableDevice device : devices) {
            // A null device stays null, so an absent connected device fails the comparison instead
            // of throwing.
            names.add(device == null ? null : device.getFriendlyName());
        }
        return names;
    }

    /** The device list's rows as the user reads them: name, then address. */
    private static List<String> rows(String... tvs) {
        List<String> rows = new ArrayList<>();
        for (String tv : tvs) {
            // The first two fields, name and address, so two TVs give four strings.
            rows.addAll(Arrays.asList(tv.split("\\|")).subList(0, 2));
        }
        return rows;
    }

    private static List<String> rows() {
        // Throws if the device-list dialog is not showing.
        return texts(dialogWith(R.string.msg_select_device).findViewById(R.id.recyclerviewDeviceList));
    }

    private static void pick(String tv) {
        RecyclerView list = dialogWith(R.string.msg_select_device).findViewById(R.id.recyclerviewDeviceList);
        // Each row shows two texts, so half of a name's index is its row: index 2 is child 1.
        // getChildAt counts only rows that have been laid out.
        list.getChildAt(rows().indexOf(tv.split("\\|")[0]) / 2).performClick();
        idle(1);
    }

    private static void enterCode(String code) {
        Dialog pairing = dialogWith(R.string.msg_pairing_code);
        ((EditText) pairing.findViewById(R.id.edt_passcode)).setText(code);
        // OK submits the code; one second of idle lets the pairing answer arrive.
        pairing.findViewById(R.id.btnOk).performClick();
        idle(1);
    }

    private static void wifi(boolean connected) {
        TestHost.setWifi(connected);
        // Also broadcasts the change, as the platform would, to receivers listening for the Wi-Fi
        // state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle(2);
    }

    /** Lets the time pass; the host then hands the services the starts asked for (after binding, as Android may). */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Each requested service start goes to the matching controller: ConnectionService starts
        // go to cast and every other start to search, with flags 0 and start id 1.
        for (Intent start; (start = shadowOf(app()).getNextStartedService()) != null; ) {
            (start.getComponent().getClassName().equals(ConnectionService.class.getName()) ? cast : search).startCommand(0, 1);
        }
    }

    /** Leaves the screen, with no TV left connected or known for the next one. */
    private static void close(ActivityController<? extends Activity> c) {
        // Disconnects first and idles, so the disconnect callbacks run before the activity is torn
        // down.
        if (AppConfig.connectedDevice != null) {
            AppConfig.connectedDevice.disconnect();
        }
        idle(1);
        c.pause().stop().destroy();
        setTvs();
        // Leaves the next round no TV in the setting or in the app's list.
        MyApplication.Companion.setConnectedDevices(new ArrayList<>());
    }

    private static String string(int id) {
        return app().getString(id);
    }

    private static List<String> texts(Dialog dialog) {
        return AppLauncher.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        return AppLauncher.visibleTexts(view);
    }

    /** The dialog on top that shows this text, or null. */
    private static Dialog dialogWith(int text) {
        // Dialogs are searched newest first, so the topmost showing dialog with the text wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && texts(shown.get(i)).contains(string(text))) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void assertCastButton(Activity a, int castOff, int castOn, boolean connected) {
        // A screen with no cast buttons (castOn 0) is not checked; otherwise exactly one of the
        // two must be visible.
        if (castOn != 0) {
            assertEquals(connected, a.findViewById(castOn).getVisibility() == View.VISIBLE);
            assertEquals(!connected, a.findViewById(castOff).getVisibility() == View.VISIBLE);
        }
    }
}
