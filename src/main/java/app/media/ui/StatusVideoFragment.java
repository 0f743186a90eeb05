/*
 * Shows one status item full screen inside WhatsappFullScreenStatusActivity, built through
 * newInstance from a ModelWhatsAppStatus and a source code. onCreateView reads both arguments,
 * chooses between a Glide-loaded image or thumbnail and the JZ video player, and wires the share,
 * WhatsApp-share and download buttons. Source 0 shows videos only as a thumbnail with
 * instructions, offers download, and routes every action through FileUtils.processStatus with the
 * activity's savedFolder. Any other source plays videos with hold-to-pause and shares the file
 * directly through a content URI. resumeVideo and onPause start and pause playback.
 */
package app.media.ui;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.android.material.snackbar.Snackbar;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.activity.WhatsappFullScreenStatusActivity;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.ModelWhatsAppStatus;
import com.nortenor.screenshare.webvideo.utils.FileUtils;
import com.nortenor.screenshare.webvideo.utils.ShareUtils;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import java.io.File;
import java.net.URLConnection;

import listeners.StatusFragmentListener;

public class StatusVideoFragment extends Fragment implements StatusFragmentListener {
    private static final String TAG = StatusVideoFragment.class.getSimpleName();
    private ModelWhatsAppStatus statusModel;
    private WhatsappFullScreenStatusActivity activity;
    private RequestOptions glideOptions;
    private JZVideoPlayerStandard videoPlayer;
    private View rootView;
    private View touchView;
    private View instructionView;
    private ImageView thumbnail;
    private ConstraintLayout shareOptionsLayout;
    private ConstraintLayout whatsappShareLayout;
    private ConstraintLayout downloadLayout;
    /**
     * Value of the "from" argument; 0 selects the processStatus flow, anything else the direct
     * playback and sharing flow.
     */
    private int fromSource;
    /**
     * Set in onCreateView from isVideoFile; resumeVideo and onPause act only when it is true.
     */
    private boolean isVideo;
    ViewPropertyTransition.Animator fadeInAnimator;

    /**
     * Any path containing ".mp4", even mid-name as in "clip.mp4.jpg", counts as video; otherwise
     * the type guessed from the name must start with "video". The ".mp4" check is case-sensitive,
     * so "clip.MP4" is left to the guess, and a null path throws.
     */
    public static boolean isVideoFile(String path) {
        if (path.contains(".mp4")) {
            return true;
        }
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * The only place arguments are set; onCreateView reads "model" and "from" without a null
     * check, so the fragment must be created through this method.
     */
    public static StatusVideoFragment newInstance(int source, ModelWhatsAppStatus status) {
        StatusVideoFragment fragment = new StatusVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", status);
        bundle.putInt("from", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only a non-zero source sets up the player, so source 0 is skipped even though the player
     * view exists.
     */
    @Override
    public void resumeVideo() {
        if (isVideo && videoPlayer != null && fromSource != 0) {
            videoPlayer.startVideo();
        }
    }

    /**
     * goOnPlayOnPause is a static call on the player library rather than a call on videoPlayer
     * itself.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isVideo && videoPlayer != null) {
            JZVideoPlayer.goOnPlayOnPause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (WhatsappFullScreenStatusActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_status_video_full, container, false);
        // Glide transition that starts each loaded image at zero alpha and fades it in over 500
        // ms.
        fadeInAnimator = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0.0f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                fadeIn.setDuration(500);
                fadeIn.start();
            }
        };

        glideOptions = new RequestOptions()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder);
        statusModel = (ModelWhatsAppStatus) getArguments().getSerializable("model");
        fromSource = getArguments().getInt("from");
        videoPlayer = rootView.findViewById(R.id.videoplayerFull);
        thumbnail = rootView.findViewById(R.id.imgImageThumb);
        shareOptionsLayout = rootView.findViewById(R.id.clShareOption);
        whatsappShareLayout = rootView.findViewById(R.id.clWhatsappShare);
        downloadLayout = rootView.findViewById(R.id.clDownload);
        touchView = rootView.findViewById(R.id.viewTouch);
        instructionView = rootView.findViewById(R.id.flVideoInstruction);
        // Holding a finger on the screen pauses the video and lifting it resumes, only for a
        // non-zero source showing a video.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch carry on to the views beneath.
                if (fromSource != 0 && isVideoFile(statusModel.filePath)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            JZVideoPlayer.goOnPlayOnPause();
                            break;
                        case MotionEvent.ACTION_UP:
                            JZVideoPlayer.goOnPlayOnResume();
                            break;
                    }
                }
                return false;
            }
        });

        // "%2F" and "%3A" are the percent-encodings of "/" and ":", so "Status%2Fa.mp4" logs as
        // "Status/a.mp4"; the player setup applies the same replacement, but the Glide loads get
        // the raw path.
        Log.e(TAG, "onCreateView: this.model.filePath->" + statusModel.filePath.replace("%2F", "/").replace("%3A", ":"));

        if (isVideoFile(statusModel.filePath)) {
            isVideo = true;
            // Source 0 never sets up the player; it shows the video's thumbnail through Glide with
            // the instruction overlay on top.
            if (fromSource == 0) {
                Log.e(TAG, "onCreateView:File-> isFile->" + new File(statusModel.getFilePath()).isFile());
                Log.e(TAG, "onCreateView:File-> getName->" + new File(statusModel.getFilePath()).getName());
                Log.e(TAG, "onCreateView:File-> getAbsolutePath->" + new File(statusModel.getFilePath()).getAbsolutePath());
                Log.e(TAG, "onCreateView: getParent->" + new File(statusModel.getFilePath()).getParent());
                Glide.with(getContext()).load(statusModel.getFilePath()).transition(GenericTransitionOptions.with(fadeInAnimator)).apply(glideOptions).into(thumbnail);
                thumbnail.setVisibility(View.VISIBLE);
                instructionView.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
            } else {
                // The cleaned path becomes a file URI, passed to the player as a string with an
                // empty title.
                videoPlayer.setUp(Uri.fromFile(new File(statusModel.filePath.replace("%2F", "/").replace("%3A", ":"))).toString(), 0, "");
                thumbnail.setVisibility(View.GONE);
                instructionView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
            }
        } else {
            isVideo = false;
            Glide.with(getContext()).load(statusModel.getFilePath()).transition(GenericTransitionOptions.with(fadeInAnimator)).apply(glideOptions).into(thumbnail);
            videoPlayer.setVisibility(View.GONE);
            instructionView.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);
        }
        // Downloading is offered only for source 0.
        if (fromSource == 0) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
        shareOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSource == 0) {
                    // Source 0 hands sharing to processStatus with action "s"; the WhatsApp and
                    // download buttons pass "w" and "d" the same way.
                    FileUtils.processStatus(statusModel.filePath, activity.savedFolder, "s", activity);
                } else {
                    // Paths not starting with "content" are wrapped using the "<package>.provider"
                    // authority. Paths that do start with it are already content URIs.
                    Uri shareFileUri = Uri.parse(statusModel.filePath);
                    if (!statusModel.filePath.startsWith("content")) {
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the paths configured for that provider.
                        shareFileUri = FileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".provider", new File(statusModel.filePath));
                    }
                    ShareUtils.shareFile(activity, ShareUtils.shareText, shareFileUri, statusModel.filePath);
                }
            }
        });
        whatsappShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSource == 0) {
                    FileUtils.processStatus(statusModel.filePath, activity.savedFolder, "w", activity);
                } else {
                    Uri shareFileUri = Uri.parse(statusModel.filePath);
                    if (!statusModel.filePath.startsWith("content")) {
                        shareFileUri = FileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".provider", new File(statusModel.filePath));
                    }
                    // Uses the application context rather than the activity for the WhatsApp
                    // share.
                    ShareUtils.shareToWhatsApp(MyApplication.Companion.getAppContext(), ShareUtils.shareText, shareFileUri);
                }
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The already-saved check uses the file name within savedFolder.
                if (FileUtils.isAlreadySaved(statusModel.fileName, activity.savedFolder)) {
                    Snackbar.make(v, activity.getResources().getString(R.string.alreadysaved), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Only a file not yet in savedFolder is processed, with action "d".
                    FileUtils.processStatus(statusModel.filePath, activity.savedFolder, "d", activity);
                }
            }
        });
        return rootView;
    }
}
