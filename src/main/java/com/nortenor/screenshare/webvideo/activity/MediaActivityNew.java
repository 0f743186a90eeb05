/*
 * Hosts one media fragment (images, videos or audio, picked by an intent extra) under a top bar
 * with a native ad and cast controls, and manages the link to a cast device. Device discovery runs
 * in a started and bound CastDeviceSearchServices whose callbacks fill foundDevices and
 * castDevices. castDevices is deduplicated by IP address, shared with MyApplication and shown by a
 * DeviceAdapter in the device-list dialog. Picking a device connects it with deviceListener, which
 * drives the pairing dialogs and stores the result in AppConfig.connectedDevice. updateCastButtons
 * mirrors that global state. A Wi-Fi receiver, registered in onResume and removed in onPause,
 * restarts or stops discovery as the network comes and goes.
 */
package com.nortenor.screenshare.webvideo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.device.ConnectableDeviceListener;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.nativeTemplate.TemplateView;
import com.nortenor.screenshare.webvideo.services.CastDeviceSearchServices;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppUtils;
import com.nortenor.screenshare.webvideo.utils.DialogHelper;
import com.nortenor.screenshare.webvideo.utils.StopCastDialogHelper;

import adapters.DeviceAdapter;
import app.media.ui.AudioFragment;
import app.media.ui.ImageFragment;
import app.media.ui.VideoFragment;

import java.util.ArrayList;
import java.util.List;

import listeners.AudioViewListener;
import adstyle.NativeAdStyle;
import toast.StyledToast;
import toast.ToastStyle;

public class MediaActivityNew extends MainActivity implements AudioViewListener {

    private static final String TAG = "MediaActivityNew";
    /**
     * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
     * instance.
     */
    private static MediaActivityNew instance;
    /**
     * Same object as this, assigned in onCreate; code that runs before that sees null.
     */
    Context activityContext;
    /**
     * Created near the end of onCreate; used by the Wi-Fi receiver, the refresh button and the
     * cast-off button to show the Wi-Fi and connection dialogs.
     */
    DialogHelper wifiDialogHelper;
    MediaControlListener controlListener;
    /**
     * Both are replaced in onCreate by the intent extras and passed to showFragmentPage.
     */
    String fragmentType = "";
    String pageTitle = "";
    /**
     * Devices offered in the device-list dialog and backing DeviceAdapter; updateTvList adds to it
     * with at most one entry per IP address, and onDeviceRemoved and onDiscoveryFailed shrink it.
     */
    public ArrayList<ConnectableDevice> castDevices = new ArrayList<>();
    /**
     * Every device discovery reports, seeded in onCreate from the application-wide list; it is not
     * deduplicated and updateTvList only checks whether it is empty.
     */
    public ArrayList<ConnectableDevice> foundDevices = new ArrayList<>();
    private TemplateView adView;
    private StopCastDialogHelper castConfirmDialog;
    private CastDeviceSearchServices searchService;
    /**
     * True from onServiceConnected until onServiceDisconnected or stopSearchService;
     * startSearchService binds only while it is false, and onDestroy unbinds only while it is
     * true.
     */
    private boolean serviceBound = false;
    private Handler handler = new Handler();
    /**
     * Listens for NETWORK_STATE_CHANGED_ACTION only; on CONNECTED it closes the Wi-Fi dialog and
     * restarts discovery, on DISCONNECTED it shows the dialog and stops discovery.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State networkState = networkInfo.getState();

                // Other states, such as CONNECTING, fall through the switch and change nothing.
                switch (networkState) {
                    case CONNECTED:
                        wifiDialogHelper.dismissDialog();
                        Handler handler = new Handler();
                        // The search restarts 800 ms after CONNECTED instead of at once; this
                        // runnable is posted on a local handler that nothing cancels, so it still
                        // runs if the activity pauses during the delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Code to be executed after the delay
                                startSearchService();
                            }
                        }, 800);
                        break;
                    case DISCONNECTED:
                        wifiDialogHelper.showWifiDisconnectedDialog(activityContext, new DialogHelper.SettingsListener() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                AppUtils.openWifiSettings(activityContext);
                            }
                        });
                        // Stopping here also unbinds and stops the service, so the next CONNECTED
                        // event can bind afresh.
                        stopSearchService();
                        break;
                }
            }

        }
    };
    protected Dialog pairDialog;
    protected Dialog pairingCodeDialog;
    protected DeviceAdapter deviceAdapter;
    TextView noDevicesText;
    RecyclerView deviceRecycler;
    LinearLayout refreshLayout;
    // To handle service connection and disconnection events
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AppUtils.logEvent("castnet12345_onServiceConnected", "onServiceConnected");
            // The cast works because the service is local and bound in the same process, so the
            // IBinder is the service's own LocalBinder.
            CastDeviceSearchServices.LocalBinder binder = (CastDeviceSearchServices.LocalBinder) iBinder;
            searchService = binder.getService();
            // The listener is set before discovery starts so that devices reported right away
            // reach discoveryListener.
            searchService.setListener(discoveryListener);
            searchService.startDiscovery();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
            searchService = null;
        }
    };
    /**
     * Discovery callbacks from the bound service: additions pass through updateTvList, while
     * removals and failures edit castDevices directly and then refresh the adapter.
     */
    DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onDeviceAdded(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
            AppUtils.logEvent(TAG, "onDeviceAdded: " + connectableDevice.getFriendlyName());
            // Added even when already present; the IP check that prevents duplicates is in
            // updateTvList and applies only to castDevices.
            foundDevices.add(connectableDevice);
            updateTvList(connectableDevice);
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
            AppUtils.logEvent(TAG, "onDeviceUpdated: " + connectableDevice.toString());
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
            AppUtils.logEvent(TAG, "onDeviceRemoved: " + connectableDevice.toString());
            // Removal uses the device object's equality rather than the IP match used when adding,
            // and foundDevices keeps the device.
            castDevices.remove(connectableDevice);
            notifyDeviceListChanged();
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onDiscoveryFailed(DiscoveryManager discoveryManager, ServiceCommandError serviceCommandError) {
            AppUtils.logEvent(TAG, "onDiscoveryFailed: " + serviceCommandError.getMessage());
            // Clear the list on failure and refresh the adapter
            castDevices.clear();
            notifyDeviceListChanged();
        }
    };
    /**
     * Rebuilt on every showDeviceListDialog call and closed by onDeviceReady once a connection
     * succeeds.
     */
    Dialog deviceListDialog = null;
    /**
     * Any device that is still connected is disconnected first, so at most one link is open.
     * AppConfig.connectedDevice is replaced only later, in deviceListener.onDeviceReady.
     */
    private DeviceAdapter.OnDeviceSelectListener deviceSelectListener = new DeviceAdapter.OnDeviceSelectListener() {
        @Override
        public void onDeviceSelected(ConnectableDevice device, int position) {
            if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) {
                AppConfig.connectedDevice.disconnect();
            }
            Log.e(TAG, "Selected Device :  ${device.toString()}");
            connectToDevice(device);
        }
    };
    /**
     * Shared with the refresh button, which removes any pending run before posting, so several
     * taps within 500 ms lead to a single refreshDeviceList; onDestroy removes it too.
     */
    Handler refreshHandler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDeviceList();
        }
    };
    /**
     * Attached to a device in connectToDevice and removed from the stored device in
     * clearConnection and handleConnectionFailure.
     */
    private final ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            AppUtils.logEvent("2ndScreenAPP", "onPairingSuccess");
            if (pairDialog != null && pairDialog.isShowing()) {
                pairDialog.dismiss();
            }
            if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
                pairingCodeDialog.dismiss();
            }

            // This global is what updateCastButtons, the device selector and the stop-cast dialog
            // read to tell whether a device is connected.
            AppConfig.connectedDevice = device;

            if (deviceListDialog != null && deviceListDialog.isShowing()) {
                deviceListDialog.dismiss();
            }

            String text = getString(R.string.str_device_connected_successfully);
            showSuccessMessage(text);
            updateCastButtons();
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType type) {
            AppUtils.logEvent("2ndScreenAPP", "Connected to " + device.getIpAddress());
            // FIRST_SCREEN shows the full-screen wait dialog, PIN_CODE and MIXED show the
            // code-entry dialog, and any other type shows nothing and waits for the next callback.
            switch (type) {
                case FIRST_SCREEN: {
                    AppUtils.logEvent("2ndScreenAPP", "First Screen");
                    pairDialog = createPairDialog(device);
                    break;
                }
                case PIN_CODE:
                case MIXED: {
                    AppUtils.logEvent("2ndScreenAPP", "Pin Code");
                    pairingCodeDialog = createPairingCodeDialog(device);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            AppUtils.logEvent("2ndScreenAPP", "onConnectFailed");
            // Pairing dialogs are closed and the stored connection is dropped so the cast buttons
            // return to the disconnected state.
            handleConnectionFailure(device);
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            AppUtils.logEvent("2ndScreenAPP", "Device Disconnected");
            // The adapter is refreshed before the global connection is cleared; clearConnection
            // then resets AppConfig and the buttons.
            notifyDeviceListChanged();
            clearConnection(device);
        }
    };
    /**
     * Shows the stop-cast confirmation. Confirming disconnects the device,
     * clears isCasting and currentMedia, and reloads castDevices from the application-wide list
     * before the interstitial is shown.
     */
    private void confirmStopCasting() {
        // Nothing is shown while castConfirmDialog is null, which is the case until onCreate
        // creates it.
        if (castConfirmDialog != null) {
            castConfirmDialog.showStopCastDialog(activityContext, new StopCastDialogHelper.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    // Device Disconnect...
                    if (AppConfig.connectedDevice != null) {
                        if (AppConfig.connectedDevice.isConnected()) {
                            AppConfig.connectedDevice.disconnect();
                        }
                    }

                    castDevices = MyApplication.Companion.getConnectedDevices();
                    AppConfig.isCasting = false;
                    AppConfig.currentMedia = null;
                    updateCastButtons();
                    dialog.dismiss();
                    // The interstitial comes after the dialog is dismissed and the state is reset;
                    // its dismiss callback does nothing further.
                    AdsUtils.controller.showInterstitial(MediaActivityNew.this, true, new AdsUtils.AdController.AdDismissListener() {
                        @Override
                        public void onDismissed() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Static and synchronized; returns null before any instance has run onCreate.
     */
    public static synchronized MediaActivityNew getInstance() {
        return instance;
    }

    /**
     * Shows a bottom-aligned success toast with the ibr font, passing 5000 as the duration
     * argument.
     */
    private void showSuccessMessage(String text) {

        StyledToast.Companion
                .show(MediaActivityNew.this, "Success", text, ToastStyle.SUCCESS, Gravity.BOTTOM, 5000,
                        ResourcesCompat.getFont(MediaActivityNew.this, R.font.ibr));
    }

    /**
     * A null device, or one whose connected service names are empty, adds nothing, but the adapter
     * is still notified. Otherwise the device is appended directly when foundDevices or
     * castDevices is empty, or else only if no entry in castDevices has the same IP string. For
     * example, with two listed devices and a third sharing the first one's IP, listed becomes true
     * and the list stays at two. In every non-null case the list is then shared with
     * MyApplication.
     */
    private void updateTvList(@Nullable ConnectableDevice connectableDevice) {
        if (connectableDevice != null && !TextUtils.isEmpty(connectableDevice.getConnectedServiceNames())) {
            if (!foundDevices.isEmpty()) {
                if (!castDevices.isEmpty()) {
                    boolean listed = false;
                    // The loop does not stop at the first match; listed only ever turns from false
                    // to true, so a later non-matching entry cannot reset it.
                    for (ConnectableDevice availableDevice : castDevices) {
                        if (availableDevice.getIpAddress().toString().equals(connectableDevice.getIpAddress().toString())) {
                            listed = true;
                        }
                    }
                    if (!listed) {
                        Log.e(TAG, "updateTVList: " + connectableDevice.getIpAddress());
                        castDevices.add(connectableDevice);
                    }
                } else {
                    Log.e(TAG, "updateTVList device empty...");
                    castDevices.add(connectableDevice);
                }
            } else {
                Log.e(TAG, "updateTVList device temp empty...");
                castDevices.add(connectableDevice);
            }
            // Shares the list with the application object, which is where onCreate of a later
            // instance seeds foundDevices from.
            MyApplication.Companion.setConnectedDevices(castDevices);

        }
        notifyDeviceListChanged();
    }

    /**
     * Hides both cast buttons; any later updateCastButtons call makes one of them visible again.
     */
    @Override
    public void hideCastButtons() {
        getLayoutHelper().btnCastDisconnected.setVisibility(View.GONE);
        getLayoutHelper().btnCastConnected.setVisibility(View.GONE);
    }

    @Override
    public void onTitleChanged(String newTitle) {
        getLayoutHelper().tvTitle.setText(newTitle);
    }

    /**
     * Unlike handleConnectionFailure, this sets AppConfig.connectedDevice to null even when it was
     * already null. The listener is removed from the globally stored device, and currentMedia is
     * reset only when one was stored.
     */
    void clearConnection(ConnectableDevice device) {
        if (pairDialog != null && pairDialog.isShowing()) {
            pairDialog.dismiss();
        }
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }
        if (AppConfig.connectedDevice != null) {
            AppConfig.currentMedia = null;
            AppConfig.connectedDevice.removeListener(deviceListener);
        }
        AppConfig.connectedDevice = null;
        updateCastButtons();
    }

    @SuppressLint("LongLogTag")
    void handleConnectionFailure(ConnectableDevice device) {
        if (pairDialog != null && pairDialog.isShowing()) {
            pairDialog.dismiss();
        }
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }
        if (AppConfig.connectedDevice != null) {
            AppConfig.currentMedia = null;
            AppConfig.connectedDevice.removeListener(deviceListener);
            AppConfig.connectedDevice = null;

        }
        updateCastButtons();
    }

    @Override
    public void onViewModeChanged(int viewMode) {
        // Forwards the mode to updateViewModeButtons, which switches between the list and grid
        // buttons.
        updateViewModeButtons(viewMode);
    }

    /**
     * Any visible pair dialog is closed first, so at most one is showing. The new one fills the
     * screen and cannot be cancelled, so it closes only through onDeviceReady, a failure or
     * disconnect, or onDestroy.
     */
    protected Dialog createPairDialog(ConnectableDevice device) {
        if (pairDialog != null && pairDialog.isShowing()) {
            pairDialog.dismiss();
        }
        pairDialog = new Dialog(activityContext, R.style.ThemeDialog);
        pairDialog.setContentView(R.layout.pair_dialog);
        pairDialog.setCancelable(false);
        pairDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pairDialog.show();
        return pairDialog;
    }

    /**
     * Full-screen, non-cancellable code entry. OK sends the trimmed text to the device as the
     * pairing key, including an empty string, and the outcome arrives later through
     * deviceListener.
     */
    protected Dialog createPairingCodeDialog(ConnectableDevice device) {
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }
        pairingCodeDialog = new Dialog(activityContext, R.style.ThemeDialog);
        pairingCodeDialog.setContentView(R.layout.pairing_code_dialog);
        pairingCodeDialog.setCancelable(false);
        EditText passcodeEdit = pairingCodeDialog.findViewById(R.id.edt_passcode);
        FrameLayout ok = pairingCodeDialog.findViewById(R.id.btnOk);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                String code = passcodeEdit.getText().toString().trim();
                device.sendPairingKey(code);
                // The keyboard is hidden before the dismiss, while the edit text's window token
                // still belongs to an attached window.
                inputMethodManager.hideSoftInputFromWindow(passcodeEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                pairingCodeDialog.dismiss();
            }
        });
        pairingCodeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pairingCodeDialog.show();
        return pairingCodeDialog;
    }

    /**
     * Builds a fresh full-screen dialog each time and closes any earlier one. The recycler is
     * shown when castDevices has entries; otherwise the no-devices view is shown. Refresh restarts
     * discovery, and Skip closes the dialog.
     */
    void showDeviceListDialog() {
        if (deviceListDialog != null && deviceListDialog.isShowing()) {
            deviceListDialog.dismiss();
        }
        deviceListDialog = new Dialog(this, R.style.ThemeDialog);
        deviceListDialog.setContentView(R.layout.dialog_device_list);
        deviceListDialog.setCancelable(false);

        deviceListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        deviceListDialog.show();

        // The size is applied after show(), starting from a copy of the window's current
        // attributes so that only width, height and gravity change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(deviceListDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        deviceListDialog.getWindow().setAttributes(layoutParams);

        deviceRecycler = deviceListDialog.findViewById(R.id.recyclerviewDeviceList);
        noDevicesText = deviceListDialog.findViewById(R.id.linearNoDevicesFound);
        refreshLayout = deviceListDialog.findViewById(R.id.refreshProgressLayout);
        FrameLayout btnSkip = deviceListDialog.findViewById(R.id.btnSkip);
        FrameLayout btnRefresh = deviceListDialog.findViewById(R.id.btnRefresh);
        refreshLayout.setVisibility(View.VISIBLE);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is created only when there are devices. When the list is empty,
        // deviceAdapter keeps whatever adapter an earlier call created, and the check at the end
        // still attaches it to the hidden recycler.
        if (!castDevices.isEmpty()) {
            deviceRecycler.setVisibility(View.VISIBLE);
            noDevicesText.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            deviceAdapter = new DeviceAdapter(this, castDevices, deviceSelectListener);
        } else {
            deviceRecycler.setVisibility(View.GONE);
            noDevicesText.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Wi-Fi, the service is stopped and unbound first so that refreshDeviceList,
                // which acts only when the service is not running, starts a new search; without
                // Wi-Fi, the settings dialog is shown instead.
                if (AppUtils.isWifiConnected(activityContext)) {
                    stopSearchService();
                    refreshLayout.setVisibility(View.VISIBLE);
                    deviceRecycler.setVisibility(View.GONE);
                    noDevicesText.setVisibility(View.GONE);
                    refreshHandler.removeCallbacks(refreshRunnable);
                    // A 500 ms delay between stopping the service and the refresh check that
                    // starts it again.
                    refreshHandler.postDelayed(refreshRunnable, 500);
                } else {
                    wifiDialogHelper.showWifiDisconnectedDialog(activityContext, new DialogHelper.SettingsListener() {
                        @Override
                        public void onGoToSettings(Dialog dialog) {
                            AppUtils.openWifiSettings(activityContext);
                        }
                    });
                }
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceListDialog.dismiss();

            }
        });
        // Attaching and notifying here makes the recycler show castDevices as they are when the
        // dialog opens.
        if (deviceAdapter != null) {
            deviceRecycler.setAdapter(deviceAdapter);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeviceStateChanged() {
        updateCastButtons();
    }

    /**
     * Does nothing until showDeviceListDialog or refreshDeviceList has created an adapter.
     */
    void notifyDeviceListChanged() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The service is started before binding because the bind flag is 0 rather than
     * BIND_AUTO_CREATE, so the bind alone would not create it. Binding is skipped while
     * serviceBound is true, and any exception is printed and swallowed.
     */
    public void startSearchService() {
        try {
            Intent serviceIntent = new Intent(activityContext, CastDeviceSearchServices.class);
            activityContext.startService(serviceIntent);
            AppUtils.logEvent("castnet12345_mBound", String.valueOf(serviceBound));
            if (!serviceBound) {
                activityContext.bindService(serviceIntent, serviceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenDevices() {
        openDeviceList();
    }

    /**
     * Runs in this order: stop discovery, unbind, then stop the service. It acts only when a
     * service reference exists and the service is bound, and serviceBound is false afterwards in
     * every case. searchService is not cleared, because Android does not call
     * onServiceDisconnected on a normal unbind.
     */
    public void stopSearchService() {
        try {
            if (searchService != null && serviceBound) {
                searchService.stopDiscovery();
                activityContext.unbindService(serviceConnection);
                Intent serviceIntent = new Intent(activityContext, CastDeviceSearchServices.class);
                activityContext.stopService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            serviceBound = false;
        }
    }

    /**
     * The device-list dialog opens only when AppUtils reports Wi-Fi connected; otherwise the Wi-Fi
     * dialog offers the settings screen.
     */
    public void openDeviceList() {
        if (AppUtils.isWifiConnected(activityContext)) {
            showDeviceListDialog();
        } else {
            wifiDialogHelper.showWifiDisconnectedDialog(activityContext, new DialogHelper.SettingsListener() {
                @Override
                public void onGoToSettings(Dialog dialog) {
                    AppUtils.openWifiSettings(activityContext);
                }
            });
        }
    }

    /**
     * Acts only when AppUtils reports that the service is not running. It then shows the progress
     * view, starts the search and, after 1000 ms, rebuilds the adapter from whatever castDevices
     * holds by then. If the service is running, only a log line is written and the views keep the
     * state the caller left.
     */
    void refreshDeviceList() {
        if (!AppUtils.isServiceRunning(activityContext, CastDeviceSearchServices.class)) {
            // Service is not running
            Log.e(TAG, "refreshDeviceListAndSetDevice if... ");
            refreshLayout.setVisibility(View.VISIBLE);
            deviceRecycler.setVisibility(View.GONE);
            noDevicesText.setVisibility(View.GONE);

            startSearchService();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    deviceRecycler.setLayoutManager(new LinearLayoutManager(MediaActivityNew.this));
                    if (!castDevices.isEmpty()) {
                        deviceRecycler.setVisibility(View.VISIBLE);
                        noDevicesText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        deviceAdapter = new DeviceAdapter(MediaActivityNew.this, castDevices, deviceSelectListener);
                        deviceRecycler.setAdapter(deviceAdapter);
                    } else {
                        deviceRecycler.setVisibility(View.GONE);
                        noDevicesText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }, 1000);

        } else {
            Log.e(TAG, "refreshDeviceListAndSetDevice else... ");
        }
    }

    @Override
    public void setListVisible(boolean visible) {
        getLayoutHelper().setListVisible(visible);
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        getLayoutHelper().setHeaderVisible(true);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        getLayoutHelper().setProgressVisible(visible);
    }

    /**
     * Also refreshes the cast buttons, since callers may change ad visibility along with the
     * casting state.
     */
    @Override
    public void setAdsVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateCastButtons();
    }

    /**
     * The listener is added before connect() so that pairing and ready callbacks raised during the
     * connection reach deviceListener.
     */
    public void connectToDevice(ConnectableDevice device) {
        device.addListener(deviceListener);
        device.connect();
    }

    /**
     * Only Images, Videos and Audios are accepted; any other value, including the fragmentType
     * read in onCreate, throws IllegalStateException. The fragment replaces the container's
     * content and the transaction is added to the back stack.
     */
    public void showFragmentPage(String pageTitle, String fragmentType) {
        Fragment fragment = null;
        switch (fragmentType) {
            case "Images":
                fragment = new ImageFragment();
                break;
            case "Videos":
                fragment = new VideoFragment();
                break;
            case "Audios":
                fragment = new AudioFragment();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + fragmentType);
        }
        // Concatenating with an empty string shows a missing title as the text null.
        getLayoutHelper().tvTitle.setText("" + pageTitle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Logs an event named from the app name with spaces replaced by underscores, a colon and the
     * back-click string, then finishes. Because super is not called, the fragment back stack is
     * never popped with the back key.
     */
    @Override
    public void onBackPressed() {
        String comingFrom = MediaActivityNew.this.getString(R.string.app_name).replace(" ", "_") + ":" + MediaActivityNew.this.getResources().getString(R.string.str_back_clicked);
        Analytics.trackEvent(comingFrom);
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        AppUtils.setTransparentStatusBar(this);

        // Both must be set before anything below, because updateTvList, the dialog helpers and the
        // service calls use activityContext.
        instance = this;
        activityContext = this;

        // Works on a copy, so later additions to foundDevices do not change the application-wide
        // list.
        foundDevices = new ArrayList<>(MyApplication.Companion.getConnectedDevices());

        // Rebuilds castDevices from the seeded devices through the same IP deduplication that
        // discovery uses.
        for (ConnectableDevice device : foundDevices) {
            updateTvList(device);
        }

        fragmentType = getIntent().getStringExtra(AppConfig.fragmentRequestKey);
        pageTitle = getIntent().getStringExtra(AppConfig.titleExtraKey);

        adView = findViewById(R.id.adsContainer);

        castConfirmDialog = new StopCastDialogHelper(MediaActivityNew.this);

        // ----------- Ads Start -------------
        AdsUtils.AdController adController = AdsUtils.controller;
        // Preloads the interstitial that the cast buttons and the stop-cast confirmation show
        // later.
        adController.loadInterstitialAd(this);
        // The ad container appears only once a native ad loads, styled with the builder defaults,
        // and is hidden when loading fails.
        adController.loadNativeAd(this, new AdsUtils.AdController.NativeAdCallback() {
            @Override
            public void onAdLoaded(@NonNull NativeAd nativeAd) {
                adView.setVisibility(View.VISIBLE);
                NativeAdStyle adStyle = new NativeAdStyle.NativeAdStyleBuilder().build();
                adView.setStyles(adStyle);
                adView.setNativeAd(nativeAd);
            }

            @Override
            public void onAdFailed() {
                adView.setVisibility(View.GONE);
            }
        });
        // ----------- Ads End ---------------

        Log.e(TAG, "onCreate: " + pageTitle);
        Log.e(TAG, "onCreate fragmentReq: " + fragmentType);

        // Throws if the intent carries no recognised fragment type.
        showFragmentPage(pageTitle, fragmentType);
        getLayoutHelper().topBar.setVisibility(View.VISIBLE);
        // This is created after the fragment is shown but before onResume registers the Wi-Fi
        // receiver that uses it.
        wifiDialogHelper = new DialogHelper(activityContext);

        getLayoutHelper().btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaActivityNew.this.onBackPressed();
            }
        });

        // Cast-off button: logs an analytics event and shows an interstitial. When it is
        // dismissed, the device list opens if any devices are known; otherwise a connection dialog
        // appears whose search action opens the list.
        getLayoutHelper().btnCastDisconnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comingFrom = MediaActivityNew.this.getString(R.string.app_name).replace(" ", "_") + ":" + MediaActivityNew.this.getResources().getString(R.string.str_cast_off_clicked);
                Analytics.trackEvent(comingFrom);

                AdsUtils.controller.showInterstitial(MediaActivityNew.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        if (castDevices != null && !castDevices.isEmpty()) {
                            openDeviceList();
                        } else {
                            wifiDialogHelper.showDeviceConnectionDialog(activityContext, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.ConnectionListener() {
                                @Override
                                public void onSearchDevice(Dialog dialog) {
                                    openDeviceList();
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        }
                    }
                });

            }
        });

        // Cast-on button: logs an analytics event, then shows the interstitial and asks for
        // stop-cast confirmation once it is dismissed.
        getLayoutHelper().btnCastConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comingFrom = MediaActivityNew.this.getString(R.string.app_name).replace(" ", "_") + ":" + MediaActivityNew.this.getResources().getString(R.string.str_cast_on_clicked);
                Analytics.trackEvent(comingFrom);


                AdsUtils.controller.showInterstitial(MediaActivityNew.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        confirmStopCasting();
                    }
                });
            }
        });
        // The list and grid buttons do nothing unless the fragment has registered a
        // MediaControlListener.
        getLayoutHelper().ivList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlListener != null) {
                    controlListener.onListSelected();
                }
            }
        });
        getLayoutHelper().ivGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlListener != null) {
                    controlListener.onGridSelected();
                }
            }
        });
    }

    /**
     * Closes the helper dialogs, cancels a pending refresh so it cannot touch the dialog views
     * later, stops discovery, and unbinds only when still bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wifiDialogHelper != null)
            wifiDialogHelper.dismissDialog();

        if (castConfirmDialog != null)
            castConfirmDialog.dismissDialog();

        refreshHandler.removeCallbacks(refreshRunnable);
        if (searchService != null) {
            searchService.stopDiscovery();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }


        if (pairDialog != null && pairDialog.isShowing()) {
            pairDialog.dismiss();
        }
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // The cast buttons are refreshed on every resume because the connection state lives in
        // AppConfig and can change while this screen is in the background.
        super.onResume();
        // Setup View
        updateCastButtons();
        // Register the BroadcastReceiver for network state changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on every onResume and unregistered in onPause.
        registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered at most once at a
        // time.
        unregisterReceiver(wifiStateReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Replaces any earlier listener; passing null turns the list and grid buttons into no-ops.
     */
    public void setControlListener(MediaControlListener listener) {
        this.controlListener = listener;
    }

    /**
     * A value of 102 shows the list button and hides the grid button; 101 does the reverse.
     */
    public void updateViewModeButtons(int viewMode) {
        // Any mode other than these two leaves both buttons as they are.
        if (viewMode == 102) {
            getLayoutHelper().ivGrid.setVisibility(View.GONE);
            getLayoutHelper().ivList.setVisibility(View.VISIBLE);
        } else if (viewMode == 101) {
            getLayoutHelper().ivGrid.setVisibility(View.VISIBLE);
            getLayoutHelper().ivList.setVisibility(View.GONE);
        }
    }

    /**
     * Posted through runOnUiThread so that discovery, connection and fragment callbacks can call
     * it from any thread. The connected button shows when a stored device reports isConnected() or
     * AppConfig.isCasting is true. For example, with no stored device and isCasting still true,
     * the connected button stays visible.
     */
    void updateCastButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) || AppConfig.isCasting) {
                    getLayoutHelper().btnCastDisconnected.setVisibility(View.GONE);
                    getLayoutHelper().btnCastConnected.setVisibility(View.VISIBLE);
                } else {
                    getLayoutHelper().btnCastDisconnected.setVisibility(View.VISIBLE);
                    getLayoutHelper().btnCastConnected.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Set by the shown fragment through setControlListener; the list and grid buttons do
     * nothing while it is null.
     */
    public interface MediaControlListener {
        void onListSelected();
        void onGridSelected();
    }

}
