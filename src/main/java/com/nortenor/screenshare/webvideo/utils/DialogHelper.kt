/*
 * Builds and shows full-screen, non-cancelable dialogs for a lost Wi-Fi link, a device search
 * prompt, a device disconnect question and the terms screen, and passes each button choice to a
 * caller-supplied listener. Every method writes to one Dialog slot kept in the companion object,
 * so only the most recently shown dialog from any instance is tracked. Each show method dismisses
 * the tracked dialog if it is showing, then replaces it. Selected state is swapped between the two
 * buttons on touch and on click so that one of them always looks highlighted.
 */
package com.nortenor.screenshare.webvideo.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import com.nortenor.screenshare.webvideo.R
import com.nortenor.screenshare.webvideo.activity.PlashActivity
import com.nortenor.screenshare.webvideo.app.MyApplication
import java.io.UnsupportedEncodingException

/**
 * The constructor context builds the Wi-Fi and terms dialogs and reads resources. The connection
 * and disconnect dialogs use the context passed to their own call instead.
 */
class DialogHelper(private val context: Context) {


    /**
     * The dialog is built from the constructor context. The method returns the shared dialog after
     * show() so the caller can keep a reference to it.
     */
    fun showWifiDisconnectedDialog(
        context: Context,
        settingsListener: SettingsListener?
    ): Dialog? {
        // If the old dialog were not dismissed before the field is reassigned, its window would
        // stay on screen with no reference left to close it.
        if (dialog != null && dialog!!.isShowing()) {
            dialog?.dismiss()
        }
        dialog = Dialog(this.context, R.style.ThemeDialog)
        dialog!!.setContentView(R.layout.dialog_device_wifidisconnected)
        dialog?.setCancelable(false)
        // These non-null casts throw if the layout lacks either id. The other methods use nullable
        // lookups instead.
        val btnCancel = dialog?.findViewById<View>(R.id.btnCancel) as FrameLayout
        val btnGoToSettings = dialog?.findViewById<View>(R.id.dialogTextGoToSettings) as FrameLayout
        btnCancel.setSelected(false)
        btnGoToSettings.setSelected(true)
        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after the highlight swap.
        btnCancel.setOnTouchListener { v: View?, event: MotionEvent? ->
            btnCancel.setSelected(true)
            btnGoToSettings.setSelected(false)
            false
        }
        btnGoToSettings.setOnTouchListener { v: View?, event: MotionEvent? ->
            btnCancel.setSelected(false)
            btnGoToSettings.setSelected(true)
            false
        }
        btnCancel.setOnClickListener { v: View? ->
            btnCancel.setSelected(true)
            btnGoToSettings.setSelected(false)
            dialog?.dismiss()
        }
        btnGoToSettings.setOnClickListener(View.OnClickListener { v: View? ->
            btnCancel.setSelected(false)
            btnGoToSettings.setSelected(true)
            // The callback reads the companion field at click time, so it gets whichever dialog
            // was shown last. That is this one unless another show call has replaced it meanwhile.
            dialog?.dismiss()
            settingsListener?.onGoToSettings(dialog)
        })
        // Setting the window to MATCH_PARENT in both directions after setContentView makes the
        // dialog fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.show()
        return dialog
    }

    fun showDeviceConnectionDialog(
        context: Context,
        msg: String,
        listener: ConnectionListener
    ) {
        if (dialog != null && dialog!!.isShowing()) {
            dialog?.dismiss()
        }
        dialog = Dialog(context, R.style.ThemeDialog)
        dialog!!.setContentView(R.layout.device_connection_dialog)
        dialog?.setCancelable(false)
        val txtMessage = dialog?.findViewById<TextView>(R.id.txtMessage)
        val btnCancel = dialog?.findViewById<FrameLayout>(R.id.btnCancel)
        val btnSearch = dialog?.findViewById<FrameLayout>(R.id.btnSearchDevice)
        txtMessage?.text = msg
        btnCancel?.setSelected(false)
        btnSearch?.setSelected(true)
        if (btnCancel != null) {
            btnCancel.setOnTouchListener { v: View?, event: MotionEvent? ->
                btnSearch?.setSelected(false)
                btnCancel.setSelected(true)
                false
            }
        }
        if (btnSearch != null) {
            btnSearch.setOnTouchListener { v: View?, event: MotionEvent? ->
                btnCancel?.setSelected(false)
                btnSearch.setSelected(true)
                false
            }
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener { v: View? ->
                btnSearch?.setSelected(false)
                btnCancel.setSelected(true)
                dialog?.dismiss()
                // Any Throwable thrown by the listener is caught and dropped, so a failing
                // callback cannot crash the click handler.
                try {
                    listener.onCancel(dialog)
                } catch (ignore: Throwable) {
                }
            }
        }
        if (btnSearch != null) {
            btnSearch.setOnClickListener { v: View? ->
                btnCancel?.setSelected(false)
                btnSearch.setSelected(true)
                dialog?.dismiss()
                try {
                    listener.onSearchDevice(dialog)
                } catch (ignore: Throwable) {
                }
            }
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.show()
    }

    /**
     * This closes whatever dialog was shown last by any DialogHelper instance, because the field
     * is shared.
     */
    fun dismissDialog() {
        dialog?.dismiss()
    }

    fun showDeviceDisconnectedDialog(context: Context?, listener: DisconnectListener?) {
        if (dialog != null && dialog!!.isShowing()) {
            dialog?.dismiss()
        }
        // With a null context the dialog stays null, so every following call is a no-op and
        // nothing appears.
        dialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        dialog?.setContentView(R.layout.dialog_device_disconnected)
        dialog?.setCancelable(false)
        val btnYes = dialog?.findViewById<FrameLayout>(R.id.btnYes)
        val btnNo = dialog?.findViewById<FrameLayout>(R.id.btnNo)
        btnYes?.setSelected(true)
        btnNo?.setSelected(false)
        btnYes?.setOnTouchListener { v: View?, event: MotionEvent? ->
            btnYes.setSelected(true)
            btnNo?.setSelected(false)
            false
        }
        btnNo?.setOnTouchListener { v: View?, event: MotionEvent? ->
            btnYes?.setSelected(false)
            btnNo.setSelected(true)
            false
        }
        btnNo?.setOnClickListener { v: View? ->
            dialog?.dismiss()
            listener?.onNo(dialog)
        }
        btnYes?.setOnClickListener { v: View? ->
            dialog?.dismiss()
            if (listener != null) {
                // Only UnsupportedEncodingException from onYes is caught and printed; any other
                // exception propagates. onNo has no catch at all.
                try {
                    listener.onYes(dialog)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.show()
    }


    fun showTermsDialog() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog?.dismiss()
        }
        dialog = Dialog(context, R.style.ThemeDialog)
        dialog!!.setContentView(R.layout.bottom_sheet_terms)
        dialog?.setCancelable(false)

        // Guards against handling repeated taps on the start button
        var clickButton = false

        val cbAccept = dialog?.findViewById<CheckBox>(R.id.accept_term)
        val btn = dialog?.findViewById<FrameLayout>(R.id.btnGetStarted)
        val txtExit = dialog?.findViewById<FrameLayout>(R.id.txtExit)
        val txtHyper = dialog?.findViewById<TextView>(R.id.txtHyperText)

        // This initial state follows the checkbox. The setOnClickListener call below makes the
        // view clickable again, so an unchecked tap reaches the handler and shows the toast.
        btn?.setClickable(cbAccept != null && cbAccept.isChecked())
        btn?.setPressed(cbAccept != null && cbAccept.isChecked())

        txtHyper?.setClickable(true)

        // getColor returns a non-null Int, so this let block always runs.
        context.getResources().getColor(R.color.app_color)?.let {
            txtHyper?.setLinkTextColor(
                it
            )
        }

        // The link text and the browser intent are set only when the remote config has a non-empty
        // privacyPolicy. Otherwise an event is logged and the text keeps its layout default.
        if (!MyApplication.storedRemoteConfig?.privacyPolicy.isNullOrEmpty()) {
            txtHyper?.setText(
                HtmlCompat.fromHtml(
                    "I agree to the Terms of Service and <a href=${MyApplication.storedRemoteConfig?.privacyPolicy} > Privacy Policy </a>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            )
            // A tap anywhere on the text view opens the privacy URL with ACTION_VIEW, not just a
            // tap on the link span.
            txtHyper?.setOnClickListener {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.storedRemoteConfig?.privacyPolicy))
                context.startActivity(browserIntent)
            }
        } else {
            AppUtils.logEvent("TAG", "onViewCreated else....")
        }


        txtHyper?.setLinksClickable(true)

        // The listener writes back the value it received. The click handler reads isChecked() at
        // tap time, so it does not depend on this listener.
        cbAccept?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            cbAccept.setChecked(
                isChecked
            )
        }
        // Exit closes every activity in the task. It goes through PlashActivity.getAppContext(),
        // and the !! throws if that is null.
        txtExit?.setOnClickListener { v: View? ->
            dialog?.dismiss()
            (PlashActivity.getAppContext()!! as PlashActivity).finishAffinity()
        }
        btn?.setOnClickListener { v: View? ->
            if (clickButton == false) {
                clickButton = true
                if (cbAccept != null && cbAccept.isChecked()) {
                    btn.setEnabled(false)
                    // The acceptance is saved before navigation, so it is recorded even if the
                    // dashboard or ad step fails.
                    MyApplication.getInstance()?.preferences?.isTermsAccepted = true
                    // With no Wi-Fi, the dashboard opens 1000 ms after dismissal on the calling
                    // thread's looper. This path requires the constructor context to be a
                    // PlashActivity; otherwise the cast throws. With Wi-Fi, the ad is shown
                    // instead.
                    if (!AppUtils.isWifiConnected(context)) {
                        dialog?.dismiss()
                        Handler().postDelayed({ (context as PlashActivity).openDashboard() }, 1000)
                    } else {
                        dialog?.dismiss()
                        (PlashActivity.getAppContext() as PlashActivity).showOpenAd()
                    }
                } else {
                    btn.setEnabled(true)
                    clickButton = false
                    Toast.makeText(
                        context,
                        context.getResources()
                            .getString(R.string.str_please_accept_out_tearm_and_conditions),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.show()
    }

    /**
     * onSearchDevice and onCancel receive the shared dialog after it has been dismissed.
     */
    interface ConnectionListener {
        fun onSearchDevice(dialog: Dialog?)
        fun onCancel(dialog: Dialog?)
    }

    /**
     * onYes and onNo are called only after the dialog has been dismissed.
     */
    interface DisconnectListener {
        fun onNo(dialog: Dialog?)
        fun onYes(dialog: Dialog?)
    }


    /**
     * onGoToSettings runs after dismissal and may receive a null dialog only if the field was
     * cleared elsewhere.
     */
    interface SettingsListener {
        fun onGoToSettings(dialog: Dialog?)
    }

    companion object {
        /**
         * This field is static across all DialogHelper instances. It holds the dialog through its
         * context until it is replaced.
         */
        private var dialog: Dialog? = null
    }
}
