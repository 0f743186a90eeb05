// Stand-in for the casting SDK's com.castsdk.device.ConnectableDevice, which can't be had here: a
// TV named in the castsdk.tvs setting (see DiscoveryManager). It pairs as its entry says and
// answers capabilities from its service names; its media player is TvMediaPlayer. While connected it
// checks every 5 s that the setting still names it; once it doesn't, the TV has left the network
// and the connection is reported lost (onDeviceDisconnected).
package com.castsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectableDevice {
    /**
     * How long the TV's user takes to accept a first-screen pairing request.
     */
    private static final long FIRST_SCREEN_ACCEPT_MS = 2000;
    /**
     * How often a connected TV is checked to still be on the network.
     */
    private static final long KEEP_ALIVE_MS = 5000;
    /**
     * What every TV can do.
     */
    private static final List<String> TV_CAPABILITIES = Arrays.asList("MediaPlayer.Play.Video",
            "MediaPlayer.Play.Audio", "MediaPlayer.Display.Image", "MediaControl.Duration",
            "MediaControl.Position");
    /**
     * What only a Roku TV can do.
     */
    private static final List<String> ROKU_CAPABILITIES = Arrays.asList("MediaControl.FastForward",
            "MediaControl.Rewind");

    private final String friendlyName;
    private final String ipAddress;
    private final List<DeviceService> services = new ArrayList<>();
    private final DeviceService.PairingType pairingType;
    private final String pairingCode;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable acceptPairing = this::becomeReady;
    private final Runnable keepAlive = this::keepAlive;
    private final TvMediaPlayer mediaPlayer = new TvMediaPlayer(this);
    private boolean connected = false;

    public ConnectableDevice(String friendlyName, String ipAddress, List<String> serviceNames,
                             DeviceService.PairingType pairingType, String pairingCode) {
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
        for (String serviceName : serviceNames) {
            services.add(new DeviceService(serviceName));
        }
        this.pairingType = pairingType;
        this.pairingCode = pairingCode;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getConnectedServiceNames() {
        StringBuilder names = new StringBuilder();
        for (DeviceService service : services) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(service.getServiceName());
        }
        return names.toString();
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ready at once without pairing; with first-screen pairing the TV's user accepts after a
     * short while; with a PIN the TV waits for sendPairingKey.
     */
    public void connect() {
        if (connected || pairingType == DeviceService.PairingType.NONE) {
            becomeReady();
            return;
        }
        final DeviceService service = services.get(0);
        MainThread.post(() -> {
            for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                listener.onPairingRequired(this, service, pairingType);
            }
        });
        if (pairingType == DeviceService.PairingType.FIRST_SCREEN) {
            mainHandler.postDelayed(acceptPairing, FIRST_SCREEN_ACCEPT_MS);
        }
    }

    public void sendPairingKey(String pairingKey) {
        if (pairingType == DeviceService.PairingType.PIN_CODE && pairingCode.equals(pairingKey)) {
            becomeReady();
            return;
        }
        final ServiceCommandError error = new ServiceCommandError("Pairing code rejected by " + friendlyName);
        MainThread.post(() -> {
            for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                listener.onConnectionFailed(this, error);
            }
        });
    }

    public void disconnect() {
        mainHandler.removeCallbacks(acceptPairing);
        mainHandler.removeCallbacks(keepAlive);
        connected = false;
        MainThread.post(() -> {
            for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                listener.onDeviceDisconnected(this);
            }
        });
    }

    public boolean hasCapability(String capability) {
        if (TV_CAPABILITIES.contains(capability)) {
            return true;
        }
        for (DeviceService service : services) {
            if (service.getServiceName().equals("Roku")) {
                return ROKU_CAPABILITIES.contains(capability);
            }
        }
        return false;
    }

    public <T> T getCapability(Class<T> capabilityClass) {
        return capabilityClass.isInstance(mediaPlayer) ? capabilityClass.cast(mediaPlayer) : null;
    }

    private void becomeReady() {
        connected = true;
        mainHandler.removeCallbacks(keepAlive);
        mainHandler.postDelayed(keepAlive, KEEP_ALIVE_MS);
        MainThread.post(() -> {
            for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                listener.onDeviceReady(this);
            }
        });
    }

    private void keepAlive() {
        for (String entry : System.getProperty("castsdk.tvs", "").split(";")) {
            String[] parts = entry.split("\\|");
            if (parts.length == 4 && parts[0].trim().equals(friendlyName) && parts[1].trim().equals(ipAddress)) {
                mainHandler.postDelayed(keepAlive, KEEP_ALIVE_MS);
                return;
            }
        }
        disconnect();
    }

    @Override
    public String toString() {
        return friendlyName + " (" + ipAddress + ", " + getConnectedServiceNames() + ")";
    }
}
