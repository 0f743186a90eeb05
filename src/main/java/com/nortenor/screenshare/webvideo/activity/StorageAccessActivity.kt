/*
 * Screen that asks for read access to external storage before moving on to MediaActivityNew,
 * passing along the fragment type and title extras it was started with. onCreate checks
 * permissions first, then shows the layout, loads a native ad into the template view and wires the
 * permission button. The button requests only missing permissions; the result either opens the
 * media screen or shows a dialog whose button repeats the check. Opening the media screen also
 * needs the first-time-install preference to be true, otherwise the user stays here.
 */
package com.nortenor.screenshare.webvideo.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.nativead.NativeAd
import com.nortenor.screenshare.webvideo.R
import com.nortenor.screenshare.webvideo.app.MyApplication
import com.nortenor.screenshare.webvideo.nativeTemplate.TemplateView
import com.nortenor.screenshare.webvideo.utils.AdsUtils
import com.nortenor.screenshare.webvideo.utils.AppConfig
import com.nortenor.screenshare.webvideo.utils.AppUtils
import adstyle.NativeAdStyle

class StorageAccessActivity : AppCompatActivity() {

    /**
     * Set to this activity in onCreate; isAnyPermissionMissing dereferences it with !!, so it must
     * run after onCreate.
     */
    private var context: Context? = null
    /**
     * Results carrying any other code are ignored in onRequestPermissionsResult.
     */
    private val requestCode = 1002
    private var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    private var permissionDialog: AlertDialog? = null
    /**
     * These start empty but become null when the intent lacks the extras; either way they are
     * forwarded unchanged.
     */
    private var fragmentType: String? = ""
    private var pageTitle: String? = ""
    @JvmField
    var cachedViews: MutableMap<Int, View> = mutableMapOf()
    /**
     * A missing view returns null without being cached, so it is searched for again next time.
     */
    fun findCachedView(id: Int): View? =
        cachedViews.getOrPut(id) { findViewById(id) ?: return null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        fragmentType = intent.getStringExtra(AppConfig.fragmentRequestKey)
        pageTitle = intent.getStringExtra(AppConfig.titleExtraKey)
        // finish() does not end onCreate: the layout and ad below are still set up.
        // Navigation happens only on a first-time install.
        if (!isAnyPermissionMissing()) {
            openMediaActivity()
        }
        setContentView(R.layout.activity_storage_access)
        AppUtils.setTransparentStatusBar(this)

        loadNativeAd()
        initializeUI()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun loadNativeAd() {
        AdsUtils.controller.loadNativeAd(
            this,
            object :AdsUtils.AdController.NativeAdCallback{
                override fun onAdLoaded(ad: NativeAd?) {
                    // Both lookups return the same cached view; it is shown and given a
                    // default-built style even when ad is null, leaving an empty template.
                    val adView = findCachedView(R.id.my_template) as TemplateView
                    adView.visibility = View.VISIBLE
                    val styles: NativeAdStyle = NativeAdStyle.NativeAdStyleBuilder()
                        .build()
                    val templateView = findCachedView(R.id.my_template) as TemplateView
                    templateView.setStyles(styles)
                    if (ad != null) {
                        templateView.setNativeAd(ad)
                    }
                }

                override fun onAdFailed() {
                    val adView = findCachedView(R.id.my_template) as TemplateView
                    // INVISIBLE keeps the template's space in the layout, unlike GONE.
                    adView.visibility = View.INVISIBLE
                }

            }
        )

    }

    private fun initializeUI() {
        (findCachedView(R.id.permissionButton) as RelativeLayout).setOnClickListener { onPermissionButtonClick(it) }
    }

    private fun onPermissionButtonClick(view: View) {
        checkStoragePermission()
    }

    private fun checkStoragePermission() {
        AppUtils.logEvent("permission_request12","checkpermission")
        if (isAnyPermissionMissing()) {
            requestMissingPermissions()
        } else {
            AppUtils.logEvent("Else","Else")
            openMediaActivity()
        }
    }

    private fun openMediaActivity() {
        // If the application instance or its preferences are null, nothing happens and the user
        // stays on this screen.
        MyApplication.getInstance()?.preferences?.let {
            if (it.isFirstTimeInstall()) {
                val mediaIntent = Intent(context, MediaActivityNew::class.java)
                mediaIntent.putExtra(AppConfig.fragmentRequestKey, fragmentType)
                mediaIntent.putExtra(AppConfig.titleExtraKey, pageTitle)
                startActivity(mediaIntent)
                // Finishing removes this screen, so Back from the media screen does not return
                // here.
                finish()
            }
        }
    }

    private fun isAnyPermissionMissing(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // any stops at the first permission not granted; with the single entry here it is just
            // that one check.
            return permissions.any { ContextCompat.checkSelfPermission(context!!, it) != PackageManager.PERMISSION_GRANTED }
        }
        // Below API 23 permissions are granted at install, so none counts as missing.
        return false
    }

    private fun requestMissingPermissions() {
        // Only reached after isAnyPermissionMissing returned true, which needs API 23 or later, so
        // the Activity checkSelfPermission and requestPermissions calls are available.
        val missingPermissions = permissions.filter {
            checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        requestPermissions(missingPermissions.toTypedArray(), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            // Each granted result calls openMediaActivity; the first denied one shows the dialog
            // and stops. For example, with one permission, [GRANTED] navigates and [DENIED] shows
            // the dialog, while an empty array from a cancelled request does nothing.
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    openMediaActivity()
                } else {
                    // Back also dismisses the dialog: once the permission is denied for good, the
                    // positive button's request is denied at once and the dialog comes back.
                    permissionDialog = AlertDialog.Builder(context)
                        .setTitle(R.string.str_required_permission)
                        .setCancelable(true)
                        .setMessage(getString(R.string.str_required_permission_msg))
                        .setPositiveButton(resources.getString(R.string.yes)) { _, _ -> onPermissionDialogOk() }
                        .create()
                    permissionDialog?.show()
                    // Returning skips any later results, so one denial produces one dialog and no
                    // navigation.
                    return
                }
            }
        }
    }

    private fun onPermissionDialogOk() {
        permissionDialog?.dismiss()
        // Rechecking after dismiss opens the media screen if the permission was granted meanwhile,
        // otherwise it requests again.
        checkStoragePermission()
    }
}
