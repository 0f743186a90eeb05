/*
 * Shows a full-screen stop-cast confirmation dialog with Yes and No buttons and reports the choice
 * to a StopCastListener. The dialog lives in a static field shared by all instances, so
 * showStopCastDialog replaces any visible one and dismissDialog closes whichever was shown last.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortenor.screenshare.webvideo.R;

public class StopCastDialogHelper {
    static Dialog stopCastDialog;
    private static Context appContext;

    public StopCastDialogHelper(Context context) {
        appContext = context;
    }

    public void dismissDialog() {
        if (stopCastDialog != null) {
            stopCastDialog.dismiss();
        }
    }

    @SuppressLint("SetTextI18n")
    public void showStopCastDialog(Context context,StopCastListener listener) {
        // Closing the previous dialog first keeps two from stacking when this is called again.
        if (stopCastDialog != null && stopCastDialog.isShowing()) {
            stopCastDialog.dismiss();
        }
        stopCastDialog = new Dialog(context, R.style.ThemeDialog);
        stopCastDialog.setContentView(R.layout.stop_cast_dialog);

        FrameLayout noButton = stopCastDialog.findViewById(R.id.btnNo);
        FrameLayout yesButton = stopCastDialog.findViewById(R.id.dialogYes);
        noButton.setSelected(false);
        // Yes starts highlighted as the default choice.
        yesButton.setSelected(true);

        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                noButton.setSelected(true);
                yesButton.setSelected(false);
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires after the highlight moves.
                return false;
            }
        });

        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                noButton.setSelected(false);
                yesButton.setSelected(true);
                return false;
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noButton.setSelected(true);
                yesButton.setSelected(false);
                if (listener != null) {
                    // The helper never dismisses the dialog on a click; the listener receives it
                    // and decides.
                    listener.onCancel(stopCastDialog);
                }
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noButton.setSelected(false);
                yesButton.setSelected(true);
                if (listener != null) {
                    listener.onConfirm(stopCastDialog);
                }
            }
        });

        // Stretched to fill the screen in both directions after the content is set and before it
        // is shown.
        stopCastDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stopCastDialog.show();

    }

    /**
     * Callbacks for the No and Yes buttons; each receives the dialog that was clicked.
     */
    public interface StopCastListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }
}
