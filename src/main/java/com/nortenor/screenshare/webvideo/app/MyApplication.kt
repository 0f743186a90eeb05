/*
 * Sets up process-wide services at startup and keeps the remote config that drives ad unit ids,
 * the privacy link and the update prompt. The HTTP callback resets the shared remoteConfig in
 * onStart, fills it key by key from the JSON in onResponse, then in onSuccess saves it as JSON to
 * the preferences, may put the remote AdMob app id into a meta-data Bundle, and runs
 * checkAppVersion. That check decides whether to open the update dialog on the activity that the
 * AppOpenManager reports. The companion object holds the single instance, the lazily built
 * preferences and both the live and the stored copy of the config, so other classes reach them
 * statically.
 */
package com.nortenor.screenshare.webvideo.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.multidex.MultiDex

import com.castsdk.device.ConnectableDevice
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.onesignal.OneSignal
import com.nortenor.screenshare.webvideo.R
import com.nortenor.screenshare.webvideo.model.RemoteConfigModel
import com.nortenor.screenshare.webvideo.utils.AppConfig
import com.nortenor.screenshare.webvideo.utils.AppOpenManager
import com.nortenor.screenshare.webvideo.utils.AppUtils
import com.nortenor.screenshare.webvideo.utils.AppPreferences
import com.nortenor.screenshare.webvideo.utils.HttpRequestTask

import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyApplication : Application() {

    /**
     * Only one update dialog is kept; displayUpdateDialog dismisses a showing one before replacing
     * it, and sets this to null when it is given no context.
     */
    private var updateDialog: Dialog? = null
    /**
     * Created in onCreate with this application; showUpdateDialog opens the dialog on its
     * currentActivity, so a null manager or activity means no dialog appears.
     */
    private var appOpenManager: AppOpenManager? = null

    /**
     * MultiDex is installed here, before onCreate runs, so classes in secondary dex files can load
     * once the startup code begins.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Set first so getInstance, appContext, preferences and storedRemoteConfig work for every
        // call that follows, including calls from the libraries started below.
        instance = this

        FirebaseApp.initializeApp(this)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        builder.detectFileUriExposure()
        // The completion listener ignores the status, so startup goes on without waiting for ad
        // initialization.
        MobileAds.initialize(
            this
        ) { initializationStatus : InitializationStatus ->
        }


        appOpenManager = AppOpenManager(this)

        // Starts App Center with the key from string resources, with analytics and crash reporting
        // as its services.
        AppCenter.start(
            this,
            getString(R.string.STR_APP_CENTER_KEY),
            Analytics::class.java, Crashes::class.java
        )

        Crashes.hasCrashedInLastSession()
        Crashes.isEnabled()
        Crashes.getLastSessionCrashReport()
        Crashes.setEnabled(true)

        // Verbose output goes to logcat while visual in-app log alerts stay off.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        // The remote config, on a first run as on every start, is fetched by the splash (the
        // launcher) through its parser into the one config; no second request is sent from here.

    }

    /**
     * Shows a full-screen, non-cancelable update prompt on the given context. A null context
     * leaves updateDialog null, so every later ?. call is skipped and nothing is shown. The Update
     * button needs the context to be an Activity, because it is cast to one to start the download
     * or store page with request code 100.
     */
    @SuppressLint("SetTextI18n")
    fun displayUpdateDialog(context: Context?) {
        if (updateDialog != null && updateDialog!!.isShowing) {
            updateDialog!!.dismiss()
        }
        updateDialog = if (context == null) null else Dialog(context, R.style.ThemeDialog)
        if (updateDialog != null) {
            updateDialog!!.setContentView(R.layout.dialog_update_app)
            updateDialog!!.setCancelable(false)
        }

        val txtUpdateMessage =
            updateDialog?.findViewById<TextView>(R.id.txtUpdateMessage)
        val txtUpdate = updateDialog?.findViewById<TextView>(R.id.btnUpdate)
        val txtLater = updateDialog?.findViewById<TextView>(R.id.btnLater)
        // Later stays visible only when the config is neither a forced update nor a suspension;
        // either flag true hides it, leaving Update as the only way out. The message is checked on
        // the live config but its text is read from the copy stored in the preferences. With no
        // remoteConfig, both keep their layout defaults.
        if (remoteConfig != null) {
            if (!remoteConfig!!.versionForceUpdate && !remoteConfig!!.appSuspend) {
                txtLater?.visibility = View.VISIBLE
            } else  {
                txtLater?.visibility = View.GONE
            }

            /**
             * set versionUpdateMsg in update dialog
             */
            if (!remoteConfig!!.versionUpdateMsg.isNullOrBlank()) if (remoteConfig!!.versionUpdateMsg
                    ?.isNotEmpty() == true
            ) txtUpdateMessage?.text =
                "" + storedRemoteConfig?.versionUpdateMsg
        }
        // Update is marked selected and Later unselected every time the dialog is built.
        txtLater?.isSelected = false
        txtUpdate?.isSelected = true
        txtLater?.setOnClickListener {
            updateDialog?.dismiss()
        }
        // Dismisses first, then opens versionDownloadUrl with ACTION_VIEW; if no app handles it,
        // it falls back to the market details page for this package. A null or blank URL only
        // closes the dialog.
        txtUpdate?.setOnClickListener {
            updateDialog?.dismiss()
            val config = remoteConfig
            if (config != null) {
                if (!config.versionDownloadUrl.isNullOrBlank()) {
                    if (config.versionDownloadUrl!!.isNotEmpty()) {
                        try {
                            (context as Activity).startActivityForResult(
                                Intent(Intent.ACTION_VIEW, Uri.parse(config.versionDownloadUrl)), 100
                            )
                        } catch (e: ActivityNotFoundException) {
                            (context as Activity).startActivityForResult(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "com.nortenor.screenshare.webvideo")
                                ), 100
                            )
                        }
                    }
                }
            }
        }
        // Setting the layout after setContentView makes the themed dialog fill the screen.
        updateDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        updateDialog?.show()
    }

    /**
     * Drives one remote config load: onStart replaces remoteConfig with an empty model, onResponse
     * copies each key present in the JSON into it, and onSuccess saves it and runs the version
     * check. While remoteConfig is null, every ?. assignment below is skipped. onError does
     * nothing, so the empty model from onStart stays in place.
     */
    private val callback: HttpRequestTask.RequestCallback = object : HttpRequestTask.RequestCallback {
        override fun onResponse(response: String?) {
            if (response != null) {
                // A JSONException from a wrong type or malformed text stops parsing at that key;
                // fields set before it stay in remoteConfig.
                try {
                    val rootObject = JSONObject(response)
                    if (rootObject.has("adAppId")) {
                        remoteConfig?.adAppId = rootObject.getString("adAppId")
                    }
                    // An empty string and the literal text "null", in any case, are both stored as
                    // an empty privacy URL.
                    if (rootObject.has("appPrivacyUrl")) {
                        rootObject.getString("appPrivacyUrl")
                        val privacyPolicy = rootObject.getString("appPrivacyUrl")
                        if (privacyPolicy.isNotEmpty() && !rootObject.getString("appPrivacyUrl").equals("null", ignoreCase = true)) {
                            remoteConfig?.privacyPolicy = rootObject.getString("appPrivacyUrl")
                        } else {
                            remoteConfig?.privacyPolicy = ""
                        }
                    }
                    // Ad unit ids are read only when AppConfig enables ads; otherwise the new
                    // model keeps whatever it was created with.
                    if (AppConfig.adsEnabled) {
                        // Each ad array holds entries whose adId gives the first and second unit.
                        // Exactly two entries fill both; any other length reads only the first, so
                        // three entries set Id1 from the first and ignore the rest. An empty array
                        // is skipped, because isNull(0) is true when index 0 has no value.
                        if (rootObject.has("adBanner")) {
                            val jsonArray = rootObject.getJSONArray("adBanner")
                            if (!jsonArray.isNull(0)) {
                                if (jsonArray.length() == 2) {
                                    var jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adBannerAdId1 = jsonObject.getString("adId")
                                    jsonObject = JSONObject(jsonArray.get(1).toString())
                                    remoteConfig?.adBannerAdId2 = jsonObject.getString("adId")
                                } else {
                                    val jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adBannerAdId1 = jsonObject.getString("adId")
                                }
                            }
                        }
                        // Same length rule as the banner array: two entries fill Id1 and Id2, any
                        // other non-empty length fills only Id1.
                        if (rootObject.has("adInterstitial")) {
                            val jsonArray = rootObject.getJSONArray("adInterstitial")
                            if (!jsonArray.isNull(0)) {
                                if (jsonArray.length() == 2) {
                                    var jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adInterstitialAdId1 = jsonObject.getString("adId")
                                    jsonObject = JSONObject(jsonArray.get(1).toString())
                                    remoteConfig?.adInterstitialAdId2 = jsonObject.getString("adId")
                                } else {
                                    val jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adInterstitialAdId1 = jsonObject.getString("adId")
                                }
                            }
                        }
                        // Same length rule as the banner array, applied to the reward unit ids.
                        if (rootObject.has("adReward")) {
                            val jsonArray = rootObject.getJSONArray("adReward")
                            if (!jsonArray.isNull(0)) {
                                if (jsonArray.length() == 2) {
                                    var jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adRewardAdId1 = jsonObject.getString("adId")
                                    jsonObject = JSONObject(jsonArray.get(1).toString())
                                    remoteConfig?.adRewardAdId2 = jsonObject.getString("adId")
                                } else {
                                    val jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adRewardAdId1 = jsonObject.getString("adId")
                                }
                            }
                        }
                        // Same length rule as the banner array, applied to the app-open unit ids.
                        if (rootObject.has("adAppOpen")) {
                            val jsonArray = rootObject.getJSONArray("adAppOpen")
                            if (!jsonArray.isNull(0)) {
                                if (jsonArray.length() == 2) {
                                    var jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adAppOpenAdId1 = jsonObject.getString("adId")
                                    jsonObject = JSONObject(jsonArray.get(1).toString())
                                    remoteConfig?.adAppOpenAdId2 = jsonObject.getString("adId")
                                } else {
                                    val jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adAppOpenAdId1 = jsonObject.getString("adId")
                                }
                            }
                        }
                        // Same length rule as the banner array, applied to the native unit ids.
                        if (rootObject.has("adNative")) {
                            val jsonArray = rootObject.getJSONArray("adNative")
                            if (!jsonArray.isNull(0)) {
                                if (jsonArray.length() == 2) {
                                    var jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adNativeAdId1 = jsonObject.getString("adId")
                                    jsonObject = JSONObject(jsonArray.get(1).toString())
                                    remoteConfig?.adNativeAdId2 = jsonObject.getString("adId")
                                } else {
                                    val jsonObject = JSONObject(jsonArray.get(0).toString())
                                    remoteConfig?.adNativeAdId1 = jsonObject.getString("adId")
                                }
                            }
                        }
                    }
                    // Absent keys leave the new model's values; getBoolean also accepts the
                    // strings "true" and "false".
                    if (rootObject.has("versionCheck")) {
                        remoteConfig?.versionCheck = rootObject.getBoolean("versionCheck")
                    }
                    if (rootObject.has("versionCode")) {
                        // Read as a string and then converted, so both 12 and "12" in the JSON
                        // give 12.
                        remoteConfig?.versionCode = rootObject.getString("versionCode").toInt()
                    }
                    if (rootObject.has("versionName")) {
                        remoteConfig?.versionName = rootObject.getString("versionName")
                    }
                    if (rootObject.has("versionDownloadUrl")) {
                        remoteConfig?.versionDownloadUrl = rootObject.getString("versionDownloadUrl")
                    }
                    if (rootObject.has("versionForceUpdate")) {
                        remoteConfig?.versionForceUpdate = rootObject.getBoolean("versionForceUpdate")
                    }
                    if (rootObject.has("isAppSuspend")) {
                        remoteConfig?.appSuspend = rootObject.getBoolean("isAppSuspend")
                    }
                    if (rootObject.has("versionUpdateMsg")) {
                        remoteConfig?.versionUpdateMsg = rootObject.getString("versionUpdateMsg")
                    }
                    if (rootObject.has("externalPrimaryAPI")) {
                        remoteConfig?.externalPrimaryAPI = rootObject.getString("externalPrimaryAPI")
                    }
                    // Only the array form is read: its first element's text is parsed as an object
                    // and its downloadUrl kept; any other value type leaves the field unset.
                    if (rootObject.has("versionUpdateMsgImage")) {
                        val imageJsonArray = rootObject["versionUpdateMsgImage"]
                        if (imageJsonArray is JSONArray) {
                            if (!imageJsonArray.isNull(0)) {
                                val imageJsonObject = JSONObject(imageJsonArray.getString(0))
                                if (imageJsonObject.has("downloadUrl")) {
                                    remoteConfig?.versionUpdateMsgImage =
                                        imageJsonObject.getString("downloadUrl")
                                }
                            }
                        }
                    }
                    if (rootObject.has("externalThirdAPI")) {
                        remoteConfig?.externalThirdAPI = rootObject.getString("externalThirdAPI")
                    }

                    remoteConfig?.externalThirdAPI
                    // The third API is requested only for a non-blank URL, with no headers or
                    // body; its answer fills the custom ad fields of the same remoteConfig object.
                    if (remoteConfig?.externalThirdAPI?.isNotBlank() == true) {
                        if (remoteConfig?.externalThirdAPI?.isNotEmpty() == true) {
                            // fetch the custom ad settings from the third API
                            HttpRequestTask(
                                this@MyApplication,
                                11011,
                                remoteConfig?.externalThirdAPI,
                                null,
                                object : HttpRequestTask.RequestCallback {
                                    @Throws(JSONException::class)
                                    override fun onResponse(response: String?) {
                                        // Only keys present are copied: banner, intrestial, native
                                        // and openapp go to the banner, interstitial, native and
                                        // app-open custom fields. A malformed body throws
                                        // JSONException out of this method, as its annotation
                                        // declares.
                                        if (response != null) {
                                            if (response.isNotBlank()) {
                                                val rootObject = JSONObject(response)
                                                Log.e("MyApplication", "parseJson: $rootObject")
                                                if (rootObject.has("banner")) {
                                                    remoteConfig?.bannerCustom =
                                                        rootObject.getString("banner")
                                                }
                                                if (rootObject.has("intrestial")) {
                                                    remoteConfig?.interstitialCustom = rootObject.getString("intrestial")
                                                }
                                                if (rootObject.has("native")) {
                                                    remoteConfig?.nativeCustom =
                                                        rootObject.getString("native")
                                                }
                                                if (rootObject.has("openapp")) {
                                                    remoteConfig?.openAdCustom =
                                                        rootObject.getString("openapp")
                                                }
                                            }
                                        }
                                    }

                                    override fun onSuccess() {
                                    }

                                    override fun onError(error: String?, errorCode: Int) {
                                    }

                                    override fun onStart() {
                                    }

                                    override fun getHeaders(): HashMap<String, String?>? {
                                        return null
                                    }

                                    override fun getPayload(): RequestBody? {
                                        return null
                                    }
                                }).execute()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Saves the model, as it stands at this point, as JSON in the preferences' remoteConfig,
        // which storedRemoteConfig later parses back.
        override fun onSuccess() {
            if (remoteConfig != null) {
                val gson = Gson()
                getInstance()?.preferences?.remoteConfig = gson.toJson(remoteConfig)
            }
            try {
                // In test mode the meta-data is left as it is. Otherwise the remote adAppId
                // replaces the value under the str_old_ad_mob_key name in the meta-data Bundle of
                // the ApplicationInfo read here, unless it is null, empty or the text "null".
                if (!AppConfig.testMode) {
                    val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    val bundle = appInfo.metaData
                    AppUtils.logEvent(
                        "MyApplication",
                        "Old Ad Unit KEY ----> : " + bundle.getString(resources.getString(R.string.str_old_ad_mob_key))
                    )
                    // override the AdMob app id in the meta-data with the remote one
                    if (remoteConfig?.adAppId != null && remoteConfig?.adAppId != "null" && remoteConfig?.adAppId?.isNotEmpty() == true) {
                        appInfo.metaData.putString(
                            resources.getString(R.string.str_old_ad_mob_key),
                            remoteConfig?.adAppId
                        )
                        // `bundle` is the same object as `appInfo.metaData`, so this logs the value
                        // just put.
                        AppUtils.logEvent(
                            "MyApplication",
                            "New Ad Unit KEY ----> : " + bundle.getString(resources.getString(R.string.str_old_ad_mob_key))
                        )
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package info only skips the meta-data step; the version check still
                // runs.
                e.printStackTrace()
            }
            checkAppVersion()
        }

        override fun onError(error: String?, errorCode: Int) {
        }

        override fun onStart() {
            remoteConfig = RemoteConfigModel()
        }

        override fun getHeaders(): HashMap<String, String?>? {
            return null
        }

        override fun getPayload(): RequestBody? {
            return null
        }
    }

    /**
     * Decides from the live remoteConfig whether to prompt. A forced update or a suspension
     * prompts at once, skipping every version test. Otherwise, with versionCheck on, it returns
     * for a blank remote name or a remote code not above the installed one, then compares the two
     * version names as floats. Example: remote 12 and "1.3" against installed 11 and "1.2" gives
     * 1.3 > 1.2, so the dialog opens; remote 11 against installed 11 returns early. With
     * versionCheck off, the else branch always returns. A null config does nothing.
     */
    private fun checkAppVersion() {
        val config = remoteConfig
        if (config != null) {
            if (!config.versionForceUpdate && !config.appSuspend) {
                val installed = packageManager.getPackageInfo(packageName, 0)
                AppUtils.logEvent("version1234_default", installed.versionName + "__-__" + installed.versionCode)
                if (config.versionCheck) {
                    if (config.versionName.isNullOrBlank()) {
                        return
                    }
                    if (config.versionName?.isNotEmpty() != true
                        || config.versionCode <= installed.versionCode && config.versionName == installed.versionName
                        || config.versionCode <= installed.versionCode
                    ) {
                        return
                    }
                    val remoteAppVersionName = config.versionName!!.toFloat()
                    val localAppVersionName = installed.versionName.toFloat()
                    if (!(remoteAppVersionName > localAppVersionName)) {
                        return
                    }
                } else if (!config.versionCheck || config.versionCode <= installed.versionCode) {
                    return
                }
            }
            showUpdateDialog()
        }
    }

    /**
     * Starts a config request through the shared callback above, so its onStart, onResponse and
     * onSuccess steps apply to the result.
     */
    private fun fetchRemoteConfig() {
        HttpRequestTask(
            applicationContext,
            11011,
            "https://cdn.config.example/api.php?tenantId=YOUR_TENANT_ID&appId=YOUR_APP_ID&username=app@mail.example&password=YOUR_PASSWORD",
            null,
            callback
        ).execute()
    }

    /**
     * Passes the activity tracked by AppOpenManager, since the update button casts its context to
     * Activity.
     */
    private fun showUpdateDialog() {
        displayUpdateDialog(appOpenManager?.currentActivity)
    }

    /**
     * Built on first read and cached in the companion's preferencesStore, so every later read,
     * through any reference, returns the same object.
     */
    val preferences: AppPreferences?
        get() {
            if (preferencesStore == null) {
                preferencesStore = AppPreferences(this)
            }
            return preferencesStore
        }

    /**
     * Static access points shared by the whole process; they depend on onCreate having set
     * instance.
     */
    companion object {
        /**
         * A mutable list shared by every caller; this class never adds to it or clears it.
         */
        var connectedDevices: ArrayList<ConnectableDevice> = ArrayList()

        /**
         * The friendly name of the connected TV; null while none is connected.
         */
        val deviceName: String?
            get() = AppConfig.connectedDevice?.friendlyName

        /**
         * Set in onCreate and read by getInstance and appContext.
         */
        private var instance: MyApplication? = null

        /**
         * Prefers the application context and falls back to the instance itself, which is also a
         * Context. If it is read before onCreate sets instance, the !! throws a
         * NullPointerException.
         */
        val appContext: Context
            get() = if (instance?.applicationContext != null) instance!!
                .applicationContext else instance!!

        /**
         * Returns null until onCreate has run.
         */
        @Synchronized
        fun getInstance(): MyApplication? {
            return instance
        }

        /**
         * Fetch the stored Remote Config.
         *
         * @return RemoteConfigModel
         */
        @JvmStatic
        val storedRemoteConfig: RemoteConfigModel?
            get() {
                // Parses the saved JSON on every read, so each call gives a new object that does
                // not follow later changes to remoteConfig; when the preferences give null, Gson
                // returns null.
                val gson = Gson()
                val storedData = getInstance()?.preferences?.remoteConfig
                return gson.fromJson(storedData, RemoteConfigModel::class.java)
            }

        /**
         * The live config: replaced by the callback's onStart, filled by onResponse, and read by
         * checkAppVersion and displayUpdateDialog. Its changes reach storedRemoteConfig only when
         * onSuccess saves them.
         */
        var remoteConfig: RemoteConfigModel? = null


        /**
         * Holds the AppPreferences built by the preferences getter, created with the application
         * itself; being static, it is shared by every read.
         */
        @SuppressLint("StaticFieldLeak")
        private var preferencesStore: AppPreferences? = null
    }
}
