/*
 * Bound service that owns the cast-device discovery session. onCreate sets up the shared
 * DiscoveryManager with the default device types and pairing switched on. A client binds, gets the
 * instance from LocalBinder, calls setListener and then startDiscovery. The listener must be set
 * first, because the value in the field at that moment is the one registered. stopDiscovery
 * removes that same listener and destroys the manager.
 */
package com.nortenor.screenshare.webvideo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.utils.AppUtils;

public final class CastDeviceSearchServices extends Service {

    private final IBinder binder = new LocalBinder();
    private DiscoveryManagerListener listener;

    /**
     * Hands a bound client the running service instance itself, so the client can call its methods
     * directly.
     */
    public final class LocalBinder extends Binder{
        public final CastDeviceSearchServices getService() {
            return CastDeviceSearchServices.this;
        }


    }

    public final void stopDiscovery() {
        DiscoveryManager.getInstance().removeListener(listener);
        DiscoveryManager.getInstance().onDestroy();
    }

    public final void startDiscovery() {
        DiscoveryManager.getInstance().addListener(listener);
        DiscoveryManager.getInstance().start();
    }

    public final void setListener(DiscoveryManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        AppUtils.logEvent("servicelifecycle123_onCreate", "onCreate");
        super.onCreate();
        DiscoveryManager.init(MyApplication.Companion.getAppContext());
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }
}
