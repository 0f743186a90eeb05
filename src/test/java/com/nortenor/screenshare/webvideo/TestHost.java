/*
 * Plays the device around the app in Robolectric tests. It sets the Wi-Fi state that
 * ConnectivityManager and WifiManager report, and pumps the main looper while real threads run. It
 * brings up TVs through the casting SDK's discovery and runs a loopback HTTP server whose contexts
 * answer with fixed bytes. connectedTv and pointWebServerHere set JVM system properties that
 * outlive the test.
 */
package com.nortenor.screenshare.webvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.command.ServiceCommandError;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the tests do in the host's place: the Wi-Fi state, time passing on the main looper while
 * background threads work, and a web server on this machine's loopback address.
 */
public final class TestHost {
    private TestHost() {
    }

    /** Sets the Wi-Fi network that ConnectivityManager reports. */
    public static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the shadow's stored network info changes; no broadcast is sent, which
        // CastJobsTest.wifi adds itself.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper, letting background threads work, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        // The looper idles before the first check, so a condition that holds after one pass
        // returns at once. 200 rounds of 50 ms give the 10 s limit, not counting idle time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** A TV named through the casting SDK's setting (castsdk.tvs), found by discovery and connected. */
    public static ConnectableDevice connectedTv() {
        return connectedTv("DLNA");
    }

    /** The same, for a TV with the given service names (a Roku TV fast-forwards and rewinds). */
    public static ConnectableDevice connectedTv(String services) {
        // The entry is a name, an address, service names and a pairing, separated by |; here it is
        // one TV at the loopback address with pairing none.
        System.setProperty(DiscoveryManager.TVS_PROPERTY, "Living Room|" + InetAddress.getLoopbackAddress().getHostAddress() + "|" + services + "|none");
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        List<ConnectableDevice> found = new ArrayList<>();
        DiscoveryManagerListener listener = new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                found.add(device);
            }

            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) { }

            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) { }

            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) { }
        };
        DiscoveryManager.getInstance().addListener(listener);
        DiscoveryManager.getInstance().start();
        // Discovery reports devices through main-looper callbacks, so the looper must run before
        // found is read; if no TV was found, get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is removed before connecting, so later discovery events don't touch found.
        DiscoveryManager.getInstance().removeListener(listener);
        ConnectableDevice tv = found.get(0);
        tv.connect();
        // Lets the connection callbacks run before the device is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return tv;
    }

    /**
     * Points the app's file web server at this machine: the Wi-Fi address WifiManager reports is
     * the loopback address and the "webserver_port" setting a free port, chosen once for the JVM
     * because the app keeps its server running once started. Returns the port.
     */
    public static int pointWebServerHere() throws IOException {
        String port = System.getProperty("test.webserver.port");
        // The first call picks a port by binding port 0 and closing the socket. The port is kept
        // in a system property, so every later call in the JVM returns the same one.
        if (port == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = String.valueOf(socket.getLocalPort());
            }
            System.setProperty("test.webserver.port", port);
        }
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // commit writes synchronously, so the setting is in place before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("webserver_port", port).commit();
        return Integer.parseInt(port);
    }

    /** A web server on the loopback address; add contexts with {@link #serve}. Stop it after the test. */
    public static HttpServer server() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        return server;
    }

    /** Answers requests for the path with the body and content type; returns the full URL. */
    public static String serve(HttpServer server, String path, String contentType, byte[] body) {
        // A context matches its path as a prefix; adding the same path twice to one server throws
        // IllegalArgumentException.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                // A HEAD reply carries no body, so its length is set by hand; the -1 below tells
                // HttpServer that no body follows.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            }
            // A GET reply uses the body's exact length, such as 3 for new byte[3], so the client
            // reads a fixed-length body.
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
