/*
 * Builds URLs pointing at the local file server and starts that server on demand. The base URL
 * joins the Wi-Fi IPv4 address with the port from the "webserver_port" preference, which defaults
 * to 9000. A single static server instance is shared by every caller.
 */
package webserver;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.utils.AppUtils;

import java.net.URLEncoder;

public class NetUtils {
    private static FileWebServer server;
    private static String encodePath(String url) {
        if (url == null) {
            return null;
        }
        String path = url.replace("file:///", "");
        path = path.replace("file://", "");
        try {
            path = URLEncoder.encode(path, "UTF-8");
            AppUtils.logEvent("NetUtils", "After URLEncoder = " + path);
        } catch (Exception e) {
            AppUtils.logEvent("NetUtils", "Error in URLEncoder");
        }

        path = path.replace(" ", "%20");
        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "");
        }
        return path;
    }

    public static String getIpAddress() {
        try {
            WifiManager wifiManager = (WifiManager) MyApplication.Companion.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Any failure, such as a missing Wi-Fi service, returns an empty string, which leaves
            // the host part of the base URL empty.
            return Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getServerBase(Context context) {
        String ipAddress = getIpAddress();
        return "http://" + ipAddress + ":" + getPort(context);
    }


    public static int getPort(Context context) {
        // The preference is stored as a string, so a non-numeric value throws
        // NumberFormatException to the caller.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MyApplication.Companion.getInstance()).getString("webserver_port", "9000"));
    }

    public static String getFileUrl(Context context, String url) {
        startServer(context);
        url = encodePath(url);
        String fileUrl = getServerBase(context) + "/" + url;
        AppUtils.logEvent("NetUtils", "Server url=" + fileUrl);
        return fileUrl;
    }

    public static void startServer(Context context) {
        int requestedPort = getPort(context);
        try {
            // A new server is built only when none exists or the old one has stopped; a start
            // failure such as a busy port is logged and swallowed, so getFileUrl still returns a
            // URL.
            if ((server == null) || (!server.isAlive())) {
                server = new FileWebServer(getPort(context));
                server.start();
            }
            AppUtils.logEvent("NetUtils", "Server stated");
        } catch (Exception e) {
            AppUtils.logEvent("NetUtils", "Server stat failed on port:" + requestedPort + " / " + e);
            if (e.getMessage() != null && e.getMessage().contains("already in use")) {
            }
        }
    }
}
