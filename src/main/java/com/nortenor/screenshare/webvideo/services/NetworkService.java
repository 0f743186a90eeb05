/*
 * Does its whole job inside onStartCommand: one Wi-Fi check, one local broadcast, then it stops.
 */
package com.nortenor.screenshare.webvideo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortenor.screenshare.webvideo.utils.AppUtils;

/**
 * Checks the Wi-Fi each time NetJobService starts it and tells ConnectionService through the
 * local broadcast net_connectivity_local_check: status 2 is connected, 0 lost.
 */
public final class NetworkService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent status = new Intent("net_connectivity_local_check");
        status.putExtra("status", AppUtils.isWifiConnected(this) ? 2 : 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);
        // Stopping with this startId keeps the service alive if a newer start has already arrived;
        // START_NOT_STICKY means the system does not restart it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
