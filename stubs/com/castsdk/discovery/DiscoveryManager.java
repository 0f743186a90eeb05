// Stand-in for the casting SDK's com.castsdk.discovery.DiscoveryManager, which can't be had here.
// It finds the TVs that the Java system property castsdk.tvs names: a ';'-separated list of TVs,
// each name|ipAddress|serviceNames|pairing, where serviceNames is a ','-separated list (e.g. DLNA
// or Roku,DIAL) and pairing is none, first_screen or pin:<code>. For example:
//   -Dcastsdk.tvs="Living Room|192.0.2.10|DLNA|none;Bedroom|192.0.2.11|Roku|pin:1234"
// With no TV named, none is found. While discovery runs the setting is read again every 5 s: a TV
// added to it is found, a TV taken out of it is lost (reported removed).
package com.castsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.DeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryManager {
    public static final String TVS_PROPERTY = "castsdk.tvs";
    /**
     * How often a running discovery looks at the network (the setting) again.
     */
    private static final long RESCAN_MS = 5000;

    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    /**
     * One device per TV entry for the whole process, so a TV found again is the same object.
     */
    private final Map<String, ConnectableDevice> devices = new HashMap<>();
    /**
     * The TVs reported found since start(), by entry.
     */
    private final Map<String, ConnectableDevice> found = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable scan = this::scan;

    public enum PairingLevel {
        OFF,
        ON
    }

    private DiscoveryManager() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    /**
     * Every service a TV entry names is known, so there is nothing to register.
     */
    public void registerDefaultDeviceTypes() {
    }

    /**
     * Each TV pairs as its entry says.
     */
    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports each TV named in castsdk.tvs to the listeners, later on the main thread, and keeps
     * looking until onDestroy.
     */
    public void start() {
        found.clear();
        mainHandler.removeCallbacks(scan);
        mainHandler.post(scan);
    }

    /**
     * Stops discovery: reports not yet made are dropped.
     */
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        found.clear();
    }

    private void scan() {
        Map<String, ConnectableDevice> named = new LinkedHashMap<>();
        for (String entry : System.getProperty(TVS_PROPERTY, "").split(";")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            ConnectableDevice device = devices.get(entry);
            if (device == null) {
                device = parseTv(entry);
                devices.put(entry, device);
            }
            named.put(entry, device);
        }
        for (String entry : new ArrayList<>(found.keySet())) {
            if (!named.containsKey(entry)) {
                ConnectableDevice device = found.remove(entry);
                for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceRemoved(this, device);
                }
            }
        }
        for (Map.Entry<String, ConnectableDevice> entry : named.entrySet()) {
            if (found.put(entry.getKey(), entry.getValue()) == null) {
                for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceAdded(this, entry.getValue());
                }
            }
        }
        mainHandler.postDelayed(scan, RESCAN_MS);
    }

    private static ConnectableDevice parseTv(String entry) {
        String[] parts = entry.split("\\|");
        if (parts.length != 4) {
            throw new IllegalArgumentException(TVS_PROPERTY + ": expected name|ipAddress|serviceNames|pairing, got " + entry);
        }
        List<String> serviceNames = new ArrayList<>();
        for (String serviceName : parts[2].split(",")) {
            serviceNames.add(serviceName.trim());
        }
        String pairing = parts[3].trim();
        DeviceService.PairingType pairingType;
        String pairingCode = null;
        if (pairing.equals("none")) {
            pairingType = DeviceService.PairingType.NONE;
        } else if (pairing.equals("first_screen")) {
            pairingType = DeviceService.PairingType.FIRST_SCREEN;
        } else if (pairing.startsWith("pin:")) {
            pairingType = DeviceService.PairingType.PIN_CODE;
            pairingCode = pairing.substring("pin:".length());
        } else {
            throw new IllegalArgumentException(TVS_PROPERTY + ": pairing must be none, first_screen or pin:<code>, got " + pairing);
        }
        return new ConnectableDevice(parts[0].trim(), parts[1].trim(), serviceNames, pairingType, pairingCode);
    }
}
