/*
 * Lists local media of one type, chosen by the "type" intent extra, and sends a tapped item to a
 * player or viewer when a cast device is connected. It also finds and connects cast devices. While
 * the screen is in front, a Wi-Fi state receiver binds the discovery service on connect and
 * unbinds it on disconnect. Once bound, discoveryListener fills `devices`, which the device-list
 * dialog shows through DeviceAdapter. Picking a device attaches deviceListener and connects.
 * Pairing, success, disconnect and failure callbacks then update the shared
 * AppConfig.connectedDevice, which openMedia reads.
 */
package com.nortenor.screenshare.webvideo.activity

import adapters.DeviceAdapter
import adstyle.NativeAdStyle
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.castsdk.device.ConnectableDevice
import com.castsdk.device.ConnectableDeviceListener
import com.castsdk.discovery.DiscoveryManager
import com.castsdk.discovery.DiscoveryManagerListener
import com.castsdk.service.DeviceService
import com.castsdk.service.command.ServiceCommandError
import com.google.android.gms.ads.nativead.NativeAd
import com.nortenor.screenshare.webvideo.R
import com.nortenor.screenshare.webvideo.app.MyApplication
import com.nortenor.screenshare.webvideo.model.MediaModel
import com.nortenor.screenshare.webvideo.nativeTemplate.TemplateView
import com.nortenor.screenshare.webvideo.services.CastDeviceSearchServices
import com.nortenor.screenshare.webvideo.utils.AdsUtils
import com.nortenor.screenshare.webvideo.utils.AppConfig
import com.nortenor.screenshare.webvideo.utils.AppUtils
import com.nortenor.screenshare.webvideo.utils.DialogHelper
import com.nortenor.screenshare.webvideo.utils.StopCastDialogHelper
import media.MediaAdapter
import toast.StyledToast
import toast.ToastStyle
import types.MediaType

class ViewPagerActivity : MainActivity() {

    /**
     * Used as the log tag for Log calls and as the event name in the discovery listener's
     * AppUtils.logEvent calls.
     */
    val tag = "ViewPagerActivity"
    /**
     * Raw "type" extra. Calling toString() on a missing extra gives the text "null", which matches
     * neither branch in onCreate, so mediaType stays null.
     */
    private var mediaTypeName = ""
    var context: Context? = null
        private set
    /**
     * Null unless the extra is exactly "VIDEO" or "IMAGE". While it is null, the grid and list
     * switches do nothing after the interstitial closes.
     */
    var mediaType: MediaType? = null
        private set
    private var adapter: MediaAdapter? = null
    var dialogHelper: DialogHelper? = null
        private set
    // 101 = list mode, 102 = grid mode
    private var viewMode: Int = 101

    protected var pairingDialog: Dialog? = null
    protected var pairingCodeDialog: Dialog? = null
    /**
     * Devices shown in the device-list dialog. addDeviceToList publishes this same list object to
     * MyApplication.connectedDevices, so edits here are seen through that global.
     */
    val devices = ArrayList<ConnectableDevice>()

    /**
     * Only checked for emptiness in addDeviceToList, where it decides whether new devices are
     * filtered by IP.
     */
    var cachedDevices: ArrayList<ConnectableDevice> = ArrayList<ConnectableDevice>()
        private set

    private var castDialogHelper: StopCastDialogHelper? = null

    //============ for cast service
    private var castService: CastDeviceSearchServices? = null
    /**
     * True from onServiceConnected until onServiceDisconnected or unbindCastService. While it is
     * true, bindCastService skips bindService so the connection is not bound twice.
     */
    private var bound = false


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)
        AppUtils.setTransparentStatusBar(this)

        context = this
        // Throws if MyApplication.connectedDevices is null. cachedDevices is a copy, so later
        // cachedDevices.add calls leave the list of the screen that published it alone.
        val connectedDevices = MyApplication.connectedDevices!!
        cachedDevices = ArrayList(connectedDevices)
        // Each published device goes through the same filter as discovered ones. Devices with
        // empty connectedServiceNames are dropped, and once both lists hold entries, a device
        // whose IP is already present is skipped.
        for (device in connectedDevices) {
            addDeviceToList(device)
        }

        dialogHelper = DialogHelper(this)
        // Each time the screen opens, the shared media list is reset to a fresh empty list.
        AppConfig.mediaList = null
        AppConfig.mediaList = java.util.ArrayList()

        mediaTypeName = intent.getStringExtra("type").toString()

        if (mediaTypeName == "VIDEO") {
            mediaType = MediaType.VIDEO
            layoutHelper?.tvTitle?.text = resources?.getString(R.string.menu_video)
        } else if (mediaTypeName == "IMAGE") {
            mediaType = MediaType.IMAGE
            layoutHelper?.tvTitle?.text = resources?.getString(R.string.menu_image)

        }
        castDialogHelper = StopCastDialogHelper(this)
        alertHelper = DialogHelper(this)
        // viewMode starts at 101 (list), so the grid icon is the one offered, matching
        // updateTabIcons(101).
        layoutHelper?.ivGrid?.visibility = View.VISIBLE
        layoutHelper?.btnBack?.setOnClickListener { onBackPressed() }

        layoutHelper?.ivGrid?.setOnClickListener {
            switchToGridView()
        }

        layoutHelper?.ivList?.setOnClickListener {
            switchToListView()
        }

        // Must run before the empty-state check below, which is skipped while adapter is still
        // null.
        setupMediaList(viewMode)

        // On success the template view is shown and styled, and filled only when an ad object is
        // present. On failure it is hidden.
        AdsUtils.controller.loadNativeAd(
            this,
            object : AdsUtils.AdController.NativeAdCallback {
                override fun onAdLoaded(nativeAd: NativeAd?) {
                    val frameLayout: TemplateView? = findViewById(R.id.adsContainer)
                    frameLayout?.visibility = View.VISIBLE
                    val styles = NativeAdStyle.NativeAdStyleBuilder().build()
                    val adsContainer = findViewById<TemplateView>(R.id.adsContainer)
                    adsContainer.setStyles(styles)
                    if (nativeAd != null) {
                        adsContainer.setNativeAd(nativeAd)
                    }
                }

                override fun onAdFailed() {
                    val frameLayout: TemplateView? = findViewById(R.id.adsContainer)
                    frameLayout?.visibility = View.GONE
                }
            }
        )

        // The empty state is decided once, from the first adapter's itemCount. With zero items the
        // list is hidden and a type-specific message shown. If mediaType matched neither type, the
        // empty layout appears with its default text.
        if ((adapter != null) && (adapter!!.itemCount == 0)) {
            if (mediaTypeName == "VIDEO") {
                findViewById<TextView>(R.id.emptyText)?.text = getString(R.string.str_no_videos_founds)
            } else if (mediaTypeName == "IMAGE") {
                findViewById<TextView>(R.id.emptyText)?.text = getString(R.string.str_no_images_founds)
            }

            findViewById<LinearLayout>(R.id.emptyLayout)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.mediaRecycler)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.emptyLayout)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.mediaRecycler)?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending delayed refresh or bind from calling into the activity after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        // Discovery is stopped here regardless of `bound`. unbindCastService then unbinds and
        // stops the service only if it is still bound.
        castService?.stopDiscovery()
        unbindCastService()
        if (pairingDialog?.isShowing == true) {
            pairingDialog?.dismiss()
        }
        if (pairingCodeDialog?.isShowing == true) {
            pairingCodeDialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once. Each resume on a connected network therefore schedules bindCastService.
        registerReceiver(wifiReceiver, filter)

    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver only runs while the screen is
        // in front.
        unregisterReceiver(wifiReceiver)
    }

    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                // A missing network info extra gives a null state and falls into the empty else
                // branch.
                when (intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    ?.state) {
                    NetworkInfo.State.CONNECTED -> {
                        //wifi connected
                        alertHelper?.dismissDialog()
                        // Binding is delayed 800 ms and posted on `handler`, so onDestroy can
                        // cancel it if the screen closes first.
                        handler.postDelayed({
                            bindCastService()
                        }, 800)

                    }

                    NetworkInfo.State.DISCONNECTED -> {
                        //wifi disconnect
                        alertHelper?.showWifiDisconnectedDialog(
                            this@ViewPagerActivity,
                            WifiSettingsDialogCallback(this@ViewPagerActivity)
                        )
                        // Drops the service binding so discovery does not run without Wi-Fi. The
                        // next CONNECTED state binds again.
                        unbindCastService()
                    }

                    else -> {}
                }
            }
        }
    }


    /**
     * A second DialogHelper, separate from dialogHelper. It is used for the Wi-Fi dialogs raised
     * by the receiver, the refresh button and the search action.
     */
    var alertHelper: DialogHelper? = null
        private set

    /**
     * Opens the system Wi-Fi settings using the activity's stored context.
     */
    class WifiSettingsDialogCallback(private val activity: ViewPagerActivity) :
        DialogHelper.SettingsListener {
        override fun onGoToSettings(dialog: Dialog?) {
            AppUtils.openWifiSettings(activity.context)
        }
    }

    class WifiSettingsCallback(private val activity: ViewPagerActivity) :
        DialogHelper.SettingsListener {
        override fun onGoToSettings(dialog: Dialog?) {
            AppUtils.openWifiSettings(activity.context)
        }
    }

    /**
     * Attached in connectDevice. The cleanup methods remove it only from whatever device
     * AppConfig.connectedDevice holds at that time.
     */
    private val deviceListener: ConnectableDeviceListener = object : ConnectableDeviceListener {
        override fun onDeviceReady(device: ConnectableDevice) {
            AppUtils.logEvent("2ndScreenAPP", "onPairingSuccess")

            if (pairingDialog?.isShowing==true){
                pairingDialog?.dismiss()
            }
            if (pairingCodeDialog?.isShowing==true){
                pairingCodeDialog?.dismiss()
            }
            // Stored globally. openMedia reads this field to decide whether media can be opened
            // for casting.
            AppConfig.connectedDevice = device

            // Closes the device picker once a connection succeeds, so the user returns to the
            // media list.
            if (deviceListDialog?.isShowing==true) {
                deviceListDialog?.dismiss()
            }
            val message =  resources.getString(R.string.str_device_connected_successfully)
            showSuccessToast(message)
        }

        override fun onDeviceDisconnected(device: ConnectableDevice) {
            AppUtils.logEvent("2ndScreenAPP", "Device Disconnected")

            // Redraws the device list first, then clears pairing dialogs and the global connection
            // state.
            refreshDeviceAdapter()

            onDeviceDisconnectedCleanup(device)


        }


        override fun onCapabilityUpdated(
            device: ConnectableDevice,
            added: MutableList<String>,
            removed: MutableList<String>
        ) {
        }

        override fun onConnectionFailed(
            device: ConnectableDevice,
            error: ServiceCommandError
        ) {
            AppUtils.logEvent("2ndScreenAPP", "onConnectFailed")

            onConnectionFailedCleanup(device)

        }


        override fun onPairingRequired(
            device: ConnectableDevice,
            service: DeviceService,
            pairingType: DeviceService.PairingType
        ) {
            AppUtils.logEvent("2ndScreenAPP", "Connected to " + device.ipAddress)
            // FIRST_SCREEN shows a full-screen prompt that cannot be cancelled. PIN_CODE and MIXED
            // show the code entry dialog. Other types show nothing.
            when (pairingType) {
                DeviceService.PairingType.FIRST_SCREEN -> run {
                    AppUtils.logEvent("2ndScreenAPP", "First Screen")
                    pairingDialog = showPairingDialog(device)
                }

                DeviceService.PairingType.PIN_CODE, DeviceService.PairingType.MIXED -> run {
                    AppUtils.logEvent("2ndScreenAPP", "Pin Code")
                    pairingCodeDialog = showPairingCodeDialog(device)
                }

                else -> {}
            }
        }

    }


    private var serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            AppUtils.logEvent("castnet12345_onServiceConnected", "onServiceConnected")
            // Casts to the service's LocalBinder, so this works only with the in-process binder of
            // CastDeviceSearchServices.
            val binder = service as CastDeviceSearchServices.LocalBinder
            castService = binder.getService()
            // The listener is set before discovery starts, so no early device events are missed.
            castService?.setListener(discoveryListener)
            castService?.startDiscovery()
            bound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            bound = false
            castService = null
        }
    }


    private fun addDeviceToList(device: ConnectableDevice?) {
        if (device != null && !TextUtils.isEmpty(device.connectedServiceNames)) {
            if (cachedDevices.isNotEmpty()) {
                if (devices.isNotEmpty()) {

                    if (devices.none { it.ipAddress.toString() == device.ipAddress.toString() }) {
                        Log.e(
                            tag,
                            "updateTVList: "+device.ipAddress,
                        )
                        devices.add(device)
                    }
                } else {
                    Log.e(tag, "updateTVList device empty...")
                    devices.add(device)
                }

            } else {
                Log.e(tag, "updateTVList device temp empty...")
                devices.add(device)
            }
            // Assigns the list object itself, not a copy.
            MyApplication.connectedDevices = devices

        }
        refreshDeviceAdapter()
    }

    private fun showSuccessToast(message:String) {
        StyledToast.show(this, "Success", message, ToastStyle.SUCCESS, Gravity.BOTTOM,
            5000L, ResourcesCompat.getFont(
                this,
                R.font.ibr
            ))

    }

    /**
     * Receives discovery events once onServiceConnected registers it with the service.
     */
    val discoveryListener = object : DiscoveryManagerListener {
        @SuppressLint("NotifyDataSetChanged")
        override fun onDeviceAdded(manager: DiscoveryManager, device: ConnectableDevice) {
            AppUtils.logEvent(tag, "onDeviceAdded: ${device.friendlyName}")
            // Adding to cachedDevices first makes it non-empty, so addDeviceToList applies the IP
            // check to every discovered device.
            cachedDevices.add(device)
            addDeviceToList(device)
        }

        override fun onDeviceRemoved(manager: DiscoveryManager, device: ConnectableDevice) {
            AppUtils.logEvent(tag, "onDeviceRemoved: $device")
            // Removal uses object equality, not the IP match used when adding.
            devices.remove(device)
            refreshDeviceAdapter()
        }

        override fun onDeviceUpdated(manager: DiscoveryManager, device: ConnectableDevice) {
            AppUtils.logEvent(tag, "onDeviceUpdated: $device")
        }

        @SuppressLint("LongLogTag")
        override fun onDiscoveryFailed(manager: DiscoveryManager, error: ServiceCommandError) {
            AppUtils.logEvent(tag, "onDiscoveryFailed: ${error.message}")
            // A discovery failure empties the whole list, not just one device.
            devices.clear()
            refreshDeviceAdapter()
        }
    }

    /**
     * Does nothing until a device-list dialog has created an adapter. After that it redraws
     * whichever adapter was built last.
     */
    fun refreshDeviceAdapter() {
        deviceAdapter?.let {
            it.notifyDataSetChanged()
        }
    }

    private var deviceAdapter: DeviceAdapter? = null


    private val deviceSelectListener =
        DeviceAdapter.OnDeviceSelectListener { device, position ->
            onDeviceChosen(device, position)
        }


    /**
     * The no-argument Handler uses the looper of the thread that builds the activity. It carries
     * the delayed bind and the refresh runnable, and onDestroy clears it.
     */
    private val handler = Handler()
    private val refreshRunnable = Runnable {
        refreshDeviceList()
    }

    var deviceListDialog: Dialog? = null
        private set
    private var noDevicesText: TextView? = null
    private var deviceRecycler: RecyclerView? = null
    private var refreshLayout: LinearLayout? = null


    /**
     * The service is started before binding. Bind flags of 0 leave out auto-create, so the bind
     * only connects to a service that already exists. Any exception is printed and swallowed.
     */
    fun bindCastService() {
        try {
            val intent = Intent(this, CastDeviceSearchServices::class.java)
            context?.startService(intent)
            AppUtils.logEvent("castnet12345_mBound", bound.toString())
            if (!bound) {
                context?.bindService(intent, serviceConnection, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only when a service reference exists and is bound. It stops discovery, unbinds, then
     * stops the service. `bound` is reset in finally even if a step throws. castService itself is
     * not cleared here.
     */
    fun unbindCastService() {
        try {
            if (castService != null) {
                if (bound) {
                    castService?.stopDiscovery()
                    context?.unbindService(serviceConnection)
                    context?.stopService(
                        Intent(
                            this,
                            CastDeviceSearchServices::class.java
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bound = false
        }
    }
    /**
     * Acts only when AppUtils reports the service as not running. It shows the progress layout,
     * binds, and after 1000 ms rebuilds the dialog's list from whatever `devices` holds then. If
     * the service is running, it only logs.
     */
    fun refreshDeviceList() {
        val isServiceRunning = AppUtils.isServiceRunning(
            this,
            CastDeviceSearchServices::class.java
        )
        if (!isServiceRunning) {
            Log.e(tag, "refreshDeviceListAndSetDevice if... ")
            refreshLayout?.visibility = View.VISIBLE
            deviceRecycler?.visibility = View.GONE
            noDevicesText?.visibility = View.GONE
            bindCastService()
            // This is a separate Handler rather than the `handler` field, so onDestroy's
            // removeCallbacksAndMessages does not cancel this callback.
            Handler().postDelayed({
                updateDeviceListView()
            }, 1000)
        } else {
            Log.e(tag, "refreshDeviceListAndSetDevice else... ")
        }
    }
    /**
     * Builds a new DeviceAdapter over the shared `devices` list, replacing the previous one, when
     * devices exist. Otherwise it shows the no-devices view. Either way the progress layout is
     * hidden.
     */
    private fun updateDeviceListView() {
        deviceRecycler?.layoutManager = LinearLayoutManager(this)
        if (devices.isNotEmpty()) {
            deviceRecycler?.visibility = View.VISIBLE
            noDevicesText?.visibility = View.GONE
            refreshLayout?.visibility = View.GONE
            deviceAdapter = DeviceAdapter(
                this, devices,
                deviceSelectListener
            )
            deviceRecycler?.adapter = deviceAdapter
        } else {
            deviceRecycler?.visibility = View.GONE
            noDevicesText?.visibility = View.VISIBLE
            refreshLayout?.visibility = View.GONE
        }
    }



    /**
     * Results arrive through deviceListener: ready, pairing required, disconnected or failed.
     */
    fun connectDevice(device: ConnectableDevice) {
        device.addListener(deviceListener)
        device.connect()
    }

    @SuppressLint("LongLogTag")
    fun setupMediaList(viewMode: Int) {
        adapter = MediaAdapter(this, mediaType, viewMode) { model, position ->
            openMedia(mediaType, model, position)
        }

        // 102 gives a vertical two-column grid. Any other value, including 101, gives a
        // single-column list.
        if (viewMode == 102) {
            findViewById<RecyclerView>(R.id.mediaRecycler).layoutManager =
                GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        } else {
            findViewById<RecyclerView>(R.id.mediaRecycler).layoutManager = LinearLayoutManager(this)
        }

        findViewById<RecyclerView>(R.id.mediaRecycler).adapter = adapter
        // Forces a full redraw of the freshly attached adapter.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Shows an interstitial first. The mode changes only in onDismissed, so the layout switches
     * after the ad closes.
     */
    fun switchToGridView() {
        AdsUtils.controller.showInterstitial(this, false, object :
            AdsUtils.AdController.AdDismissListener {
            override fun onDismissed() {
                if (mediaType != null) {
                    viewMode = 102
                    updateTabIcons(viewMode)
                    setupMediaList(viewMode)
                }
            }
        })
    }

    /**
     * Same flow as switchToGridView, but sets mode 101.
     */
    fun switchToListView() {
        AdsUtils.controller.showInterstitial(this, false, object :
            AdsUtils.AdController.AdDismissListener {
            override fun onDismissed() {
                if (mediaType != null) {
                    viewMode = 101
                    updateTabIcons(viewMode)
                    setupMediaList(viewMode)
                }
            }
        })
    }

    /**
     * Shows the icon for the other mode: in list mode (101) the grid icon, in grid mode (102) the
     * list icon. Other values leave both icons as they are.
     */
    fun updateTabIcons(viewMode: Int) {
        if (viewMode == 101) {
            layoutHelper?.ivGrid?.visibility = View.VISIBLE
            layoutHelper?.ivList?.visibility = View.GONE
        } else if (viewMode == 102) {
            layoutHelper?.ivGrid?.visibility = View.GONE
            layoutHelper?.ivList?.visibility = View.VISIBLE
        }
    }


    /**
     * Three outcomes. Without Wi-Fi it shows the Wi-Fi dialog. On Wi-Fi with no usable device it
     * offers a device search. Otherwise it opens the player or viewer at the tapped position.
     */
    fun openMedia(mediaType: MediaType?, model: MediaModel, position: Int) {

        if (AppUtils.isWifiConnected(this)) {
            // A device counts as usable if it is connected or a cast is already marked active in
            // AppConfig.
            if (AppConfig.connectedDevice != null && (AppConfig.connectedDevice!!.isConnected || AppConfig.isCasting)) {
                if (mediaType == MediaType.VIDEO) {
                    // This assigns the activity's own intent property, so after this call the
                    // screen's intent is the launch intent rather than the one that opened it.
                    intent = Intent(this, VideoPlayerActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("media_type", "video")
                    intent.putExtra("remoteorlocal", true)
                } else {
                    intent = Intent(this, ImageActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("media_type", "images")
                    intent.putExtra("DOCUMENTS", false)
                }
                startActivity(intent)
            } else {
                if (context != null && dialogHelper != null) {
                    val message = resources.getString(R.string.str_device_connection_issue_msg)

                    dialogHelper!!.showDeviceConnectionDialog(context!!,
                        message,
                        object :
                            DialogHelper.ConnectionListener {
                            override fun onSearchDevice(dialog: Dialog?) {
                                // Wi-Fi is checked again because it may have dropped while the
                                // connection dialog was open.
                                if (AppUtils.isWifiConnected(context)) {
                                    showDeviceListDialog()
                                } else {
                                    alertHelper?.showWifiDisconnectedDialog(
                                        this@ViewPagerActivity,
                                        WifiSettingsCallback(this@ViewPagerActivity)
                                    )

                                }
                            }

                            override fun onCancel(dialog: Dialog?) {
                            }
                        })
                }
            }
        } else {
            if (context != null) {
                dialogHelper?.showWifiDisconnectedDialog(context!!,
                    object : DialogHelper.SettingsListener {
                        override fun onGoToSettings(dialog: Dialog?) {
                            AppUtils.openWifiSettings(context)
                        }
                    })
            }
        }

    }

    /**
     * Clears the current media and removes deviceListener from the global device. The global is
     * then set to null whether or not it was set.
     */
    fun onDeviceDisconnectedCleanup(
        device: ConnectableDevice?
    ) {
        if (pairingDialog?.isShowing == true) {
            pairingDialog?.dismiss()
        }

        if (pairingCodeDialog?.isShowing == true) {
            pairingCodeDialog?.dismiss()
        }

        if (AppConfig.connectedDevice != null) {
            AppConfig.currentMedia = null
            AppConfig.connectedDevice!!.removeListener(deviceListener)
        }
        AppConfig.connectedDevice = null
    }


    /**
     * Has the same effect as the disconnect cleanup. Here the global is cleared only inside the
     * null check, which leaves it null either way.
     */
    @SuppressLint("LongLogTag")
    fun onConnectionFailedCleanup(
        device: ConnectableDevice?
    ) {


        if (pairingDialog?.isShowing == true) {
            pairingDialog?.dismiss()
        }

        if (pairingCodeDialog?.isShowing == true) {
            pairingCodeDialog?.dismiss()
        }

        if (AppConfig.connectedDevice != null) {
            AppConfig.currentMedia = null
            AppConfig.connectedDevice!!.removeListener(deviceListener)
            AppConfig.connectedDevice = null
        }

    }

    /**
     * Replaces any open pairing dialog. Returns null if context is null. The dialog cannot be
     * cancelled, so it closes only through onDeviceReady or a cleanup method.
     */
    protected fun showPairingDialog(device: ConnectableDevice?): Dialog? {
        if (pairingDialog?.isShowing == true) {
            pairingDialog?.dismiss()
        }
        pairingDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        pairingDialog?.setContentView(R.layout.pair_dialog)
        pairingDialog?.setCancelable(false)
        pairingDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        pairingDialog?.show()
        return pairingDialog
    }

    protected fun showPairingCodeDialog(device: ConnectableDevice?): Dialog? {
        if (pairingCodeDialog?.isShowing == true) {
            pairingCodeDialog?.dismiss()
        }
        pairingCodeDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        pairingCodeDialog?.setContentView(R.layout.pairing_code_dialog)
        pairingCodeDialog?.setCancelable(false)

        // The `as` casts throw if the dialog is null or the layout lacks these views.
        val editText = pairingCodeDialog?.findViewById<View?>(R.id.edt_passcode) as EditText
        val submit = pairingCodeDialog?.findViewById<View?>(R.id.btnOk) as FrameLayout

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        submit.setOnClickListener {
            val value = editText.text.toString()
            // Trim drops every leading and trailing character at or below a space, such as spaces,
            // tabs and newlines. For example, " 1234\n" is sent as "1234".
            device?.sendPairingKey(value.trim { it <= ' ' })

            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            pairingCodeDialog?.dismiss()
        }

        pairingCodeDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        pairingCodeDialog?.show()
        return pairingCodeDialog
    }


    /**
     * Disconnects any connected global device before connecting the new one. Passing a null device
     * throws at the `!!`.
     */
    private fun onDeviceChosen(device: ConnectableDevice?, position: Int) {

        if (AppConfig.connectedDevice != null && AppConfig.connectedDevice!!.isConnected) {
            AppConfig.connectedDevice!!.disconnect()
        }

        Log.e(tag, "Selected Device :  $device")
        connectDevice(device!!)
    }

    /**
     * On Wi-Fi it unbinds first, which stops a bound service, so refreshDeviceList finds it not
     * running and rebinds. Removing then reposting the runnable with a 500 ms delay merges quick
     * repeated taps into one refresh.
     */
    private fun onRefreshButtonClicked() {
        if (AppUtils.isWifiConnected(context)) {
            unbindCastService()

            refreshLayout?.visibility = View.VISIBLE
            deviceRecycler?.visibility = View.GONE
            noDevicesText?.visibility = View.GONE

            handler.removeCallbacks(refreshRunnable)
            handler.postDelayed(refreshRunnable, 500)

        } else {
            alertHelper?.showWifiDisconnectedDialog(this,
                object : DialogHelper.SettingsListener {
                    override fun onGoToSettings(dialog: Dialog?) {
                        AppUtils.openWifiSettings(context)
                    }
                })
        }
    }

    /**
     * Rebuilds the picker each time and stores its views in fields that refreshDeviceList and
     * updateDeviceListView later update. A new adapter is made only when devices exist. With no
     * devices, any adapter left from an earlier dialog is still attached below while the recycler
     * stays hidden.
     */
    fun showDeviceListDialog() {
        if (deviceListDialog?.isShowing == true) {
            deviceListDialog?.dismiss()
        }

        deviceListDialog = Dialog(this, R.style.ThemeDialog)
        deviceListDialog?.setContentView(R.layout.dialog_device_list)
        deviceListDialog?.setCancelable(false)
        deviceListDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        deviceListDialog?.show()

        // Copies the shown window's current attributes, then overrides size and gravity, so the
        // dialog fills the screen without losing its other window settings.
        val layoutParams = WindowManager.LayoutParams().apply {
            deviceListDialog?.window?.attributes?.let { copyFrom(it) }
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }

        deviceListDialog?.window?.attributes = layoutParams

        // Initialize views
        deviceRecycler = deviceListDialog?.findViewById(R.id.recyclerviewDeviceList)
        noDevicesText = deviceListDialog?.findViewById(R.id.linearNoDevicesFound)
        refreshLayout = deviceListDialog?.findViewById(R.id.refreshProgressLayout)
        val btnSkip = deviceListDialog?.findViewById<FrameLayout>(R.id.btnSkip)
        val btnRefresh = deviceListDialog?.findViewById<FrameLayout>(R.id.btnRefresh)


        refreshLayout?.visibility = View.VISIBLE

        deviceRecycler?.layoutManager = LinearLayoutManager(this)
        if (devices.isNotEmpty()) {
            deviceRecycler?.visibility = View.VISIBLE
            noDevicesText?.visibility = View.GONE
            refreshLayout?.visibility = View.GONE

            deviceAdapter = DeviceAdapter(
                this, devices,
                deviceSelectListener
            )
        } else {
            deviceRecycler?.visibility = View.GONE
            noDevicesText?.visibility = View.VISIBLE
            refreshLayout?.visibility = View.GONE
        }

        btnRefresh?.setOnClickListener {
            onRefreshButtonClicked()
        }

        btnSkip?.setOnClickListener {
            deviceListDialog?.dismiss()
        }

        deviceAdapter?.let {
            deviceRecycler?.adapter = it
            it.notifyDataSetChanged()
        }
    }


}
