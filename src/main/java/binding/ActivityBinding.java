/*
 * Inflates activity_main once in the constructor and keeps typed references to its views, so
 * callers use fields instead of repeated lookups. The setters switch a view between VISIBLE and
 * GONE, and GONE also frees the space the view took in the layout.
 */
package binding;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortenor.screenshare.webvideo.R;

/**
 * The views of activity_main, the base screen of MainActivity: a header bar (back, title,
 * grid/list toggles, cast buttons), a progress bar and the content frame the screens fill.
 */
public final class ActivityBinding {
    public final View root;
    public final LinearLayout topBar;
    public final ImageView btnBack;
    public final LinearLayout titleContainer;
    public final TextView tvTitle;
    public final LinearLayout headerContainer;
    public final ImageView ivGrid;
    public final ImageView ivList;
    public final ImageView btnCastDisconnected;
    public final ImageView btnCastConnected;
    public final ProgressBar progressView;
    public final FrameLayout contentContainer;

    public ActivityBinding(Activity activity) {
        // Inflated with a null parent, so root carries no layout params from a container and must
        // be attached by the caller, for example with setContentView(root). Every lookup below
        // searches this root, so a field is null for any id the layout lacks.
        root = activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        topBar = root.findViewById(R.id.topBar);
        btnBack = root.findViewById(R.id.btnBack);
        titleContainer = root.findViewById(R.id.titleContainer);
        tvTitle = root.findViewById(R.id.tvTitle);
        headerContainer = root.findViewById(R.id.headerContainer);
        ivGrid = root.findViewById(R.id.ivGrid);
        ivList = root.findViewById(R.id.ivList);
        btnCastDisconnected = root.findViewById(R.id.btnCastDisconnected);
        btnCastConnected = root.findViewById(R.id.btnCastConnected);
        progressView = root.findViewById(R.id.progressView);
        contentContainer = root.findViewById(R.id.contentContainer);
    }

    /** Shows or hides the grid/list toggles. */
    public void setListVisible(boolean visible) {
        headerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the whole header bar. */
    public void setHeaderVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        // The same VISIBLE/GONE switch as the two setters above, applied to the progress bar.
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
