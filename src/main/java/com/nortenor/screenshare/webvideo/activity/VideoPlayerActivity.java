/*
 * Acts as a remote control screen that plays the shared playlist on a cast device through
 * ConnectionService. onCreate takes the list from AppConfig.mediaList and the tapped index from
 * the intent. It then either binds to a service that is already running or starts and binds one
 * through playCast; each binding hands the service the device, the playlist and a reply Messenger
 * before sending action 7. Buttons, the seek bar and the stop and disconnect dialogs become
 * integer-coded Messages sent by sendServiceMessage. The service answers with codes that
 * PlayerHandler turns into play/pause visibility, seek bar range and position, time labels and
 * exit dialogs. State is shared with the rest of the app through AppConfig.connectedDevice,
 * AppConfig.currentMedia and the app preferences, and most navigation taps pass through an
 * interstitial ad before they act.
 */
package com.nortenor.screenshare.webvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaPlayer;
import com.google.android.gms.ads.nativead.NativeAd;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.nativeTemplate.TemplateView;
import com.nortenor.screenshare.webvideo.services.ConnectionService;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppUtils;
import com.nortenor.screenshare.webvideo.utils.DialogHelper;
import com.nortenor.screenshare.webvideo.utils.StopCastDialogHelper;
import adstyle.NativeAdStyle;

import java.io.Serializable;
import java.util.List;

/**
 * Builds on MainActivity, whose getLayoutHelper() supplies the title text, the back button and the
 * pair of cast-state icons this screen switches between.
 */
public class VideoPlayerActivity extends MainActivity {
    String tag = getClass().getSimpleName();

    /**
     * Wraps a PlayerHandler so replies reach this screen; both service connections hand it to the
     * service through attachDevice.
     */
    private Messenger replyMessenger;
    /**
     * Taken from the bound service and cleared when it disconnects; while it is null,
     * sendServiceMessage builds its message but never sends it.
     */
    public Messenger remoteMessenger;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by onCreate when no service is running, or by deviceServiceConnection once bound;
     * playCast does nothing while it is null.
     */
    private ConnectableDevice device;
    private MediaModel currentModel;
    /**
     * Taken by reference from AppConfig.mediaList, so the indexes used here address the same
     * playlist object other screens see.
     */
    private List<MediaModel> mediaList;
    /**
     * Index of currentModel in mediaList; playNext and playPrevious keep it between 0 and size
     * minus one, but the intent extra read in onCreate is not range-checked.
     */
    private int position;
    private boolean serviceBound = false;
    private boolean serviceNotRunning = true;
    Context activityContext;
    Message pendingMessage;
    private Dialog stopDialog;
    AppCompatSeekBar seekBar;
    ImageView playButton, pauseButton;
    ImageView nextButton, prevButton, rewindButton, forwardButton;
    ImageView stopButton;
    TextView positionText, durationText;
    ProgressBar progressBar;
    TextView messageText;
    private String currentName;
    Integer durationValue;
    TemplateView adsContainer;
    private ConnectionService connectionService;
    /**
     * The only input of updatePlayPauseButtons; service replies and the saved preference set it,
     * while the play and pause buttons never change it directly.
     */
    private boolean isPlaying = false;

    private DialogHelper confirmDialog;
    private StopCastDialogHelper exitDialog;
    private int unusedCounter = 0;
    private boolean unusedFlag = false;
    /**
     * True while the user holds the seek bar thumb, so reply 17 in PlayerHandler does not pull the
     * thumb away mid-drag.
     */
    private boolean seekTracking = false;

    /**
     * Lets the user drag the thumb freely and reports only the final position, sent as action 15
     * with the progress as an int, once the finger lifts.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekTracking = true;
            // Marks where the drag began with the secondary progress, so the old playback position
            // stays visible under the moving thumb.
            seekBar.setSecondaryProgress(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTracking = false;
            seekBar.setSecondaryProgress(0);
            // The progress is in the units of the maximum set from reply 16, so the value sent
            // matches the duration scale the service reported.
            sendServiceMessage(15, seekBar.getProgress());
        }
    };

    /**
     * Used by startAndBindService, when this screen started the service itself; unlike
     * deviceServiceConnection it attaches the device field as set before binding and does not
     * redraw the play/pause buttons.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AppUtils.logEvent("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder connectionBinder = (ConnectionService.LocalBinder) binder;
            connectionService = connectionBinder.getService();
            remoteMessenger = connectionService.getServiceMessenger();
            serviceBound = true;
            // Attaching first gives the service the device, player and reply channel before it
            // receives the playlist and the request to play.
            connectionService.attachDevice(device, mediaPlayer, replyMessenger);
            connectionService.setPlaylist(currentModel, mediaList, position);

            AppUtils.logEvent("serviceStatus1234_mService", String.valueOf(connectionService.toString()));
            // This is the same request playCast sends when a service is already bound, so the
            // first cast starts as soon as the binding completes.
            sendServiceMessage(7, currentModel);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppUtils.logEvent("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            remoteMessenger = null;
        }
    };

    /**
     * Play and pause only send actions 1 and 2; the buttons swap visibility later, when the
     * service replies.
     */
    public View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.logEvent("click1224_local_btn_pause", "playListener1111");
            sendServiceMessage(1, null);
        }
    };

    public View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendServiceMessage(2, null);
        }
    };

    public View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showStopDialog();
        }
    };

    /**
     * Asks the service to stop with action 3 and the current item only while the device field is
     * connected, then closes the screen in every case; with no bound service the message is
     * dropped.
     */
    private void finishAfterDisconnect() {

        if (device != null && device.isConnected()) {
            sendServiceMessage(3, currentModel);
        }

        finish();
    }

    /**
     * Shows exactly one of the two cast icons: the connected one when the global device is
     * connected or AppConfig.isCasting is set, the disconnected one otherwise.
     */
    private void updateConnectionIcons() {

        if ((AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) || AppConfig.isCasting) {
            getLayoutHelper().btnCastConnected.setVisibility(View.VISIBLE);
            getLayoutHelper().btnCastDisconnected.setVisibility(View.GONE);
        } else {
            getLayoutHelper().btnCastDisconnected.setVisibility(View.VISIBLE);
            getLayoutHelper().btnCastConnected.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the icons, then warns about the connection only when the application holds no device
     * name, whether null or empty.
     */
    private void checkDeviceConnection() {
        updateConnectionIcons();


        if (MyApplication.Companion.getDeviceName() == null || MyApplication.Companion.getDeviceName().isEmpty()) {
            confirmDialog.showDeviceConnectionDialog(activityContext, getResources().getString(R.string.str_device_connection_issue_msg),
                    new DialogHelper.ConnectionListener() {
                        @Override
                        public void onSearchDevice(Dialog dialog) {
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                        }
                    });
        }
    }

    /**
     * Rebuilds the confirmation dialog on each call and dismisses any earlier one still showing,
     * so two never stack.
     */
    private void showStopDialog() {

        if (stopDialog != null) {
            if (stopDialog.isShowing()) {
                stopDialog.dismiss();
            }

        }

        stopDialog = new Dialog(activityContext, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        // Not cancelable, so the back key and outside touches cannot close it; only the two
        // buttons do.
        stopDialog.setCancelable(false);

        FrameLayout noButton = stopDialog.findViewById(R.id.btnNo);
        FrameLayout yesButton = stopDialog.findViewById(R.id.btnYes);

        yesButton.setSelected(true);
        noButton.setSelected(false);

        // Touch listeners move the highlight to the pressed button and return false, so the same
        // touch still reaches the click listeners set below.
        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                return false;
            }
        });


        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first; the screen leaves only when the interstitial reports it
                // is dismissed.
                stopDialog.dismiss();
                AdsUtils.controller.showInterstitial(VideoPlayerActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        finishAfterDisconnect();
                    }
                });
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
            }
        });
        // Set after setContentView, so the dialog window fills the screen when shown.
        stopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stopDialog.show();
    }

    /**
     * Advances one item only when another follows: with five items and position 3 the index
     * becomes 4 and that item is titled and cast; at position 4 a toast appears instead.
     */
    @SuppressLint("SetTextI18n")
    private void playNext() {
        if (position < mediaList.size() - 1) {
            // The increment sits inside the log argument, so removing this log call would also
            // stop the advance.
            AppUtils.logEvent("onNext123_position", String.valueOf(++position));
            currentModel = mediaList.get(position);
            AppConfig.currentMedia = currentModel;

            if (currentModel != null) {
                // The title changes only for a name that is non-null, not the text "null" in any
                // letter case, and not empty; otherwise the previous title stays.
                if (currentModel.getMedia_name() != null) {
                    if (!currentModel.getMedia_name().equalsIgnoreCase("null")) {
                        if (!currentModel.getMedia_name().isEmpty()) {
                            getLayoutHelper().tvTitle.setText("" + currentModel.getMedia_name());
                        }
                    }

                }
            }

            // With the global device missing or disconnected, only the index, the title and
            // AppConfig.currentMedia change and nothing is cast.
            if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) {
                playCast(currentModel, mediaList, position);
            }

        } else {
            // Media type 1, or no current media, picks the video message; every other type the audio one.
            if (currentModel == null || currentModel.getMedia_type() == 1) {
                Toast.makeText(activityContext, getResources().getString(R.string.str_no_next_video), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityContext, getResources().getString(R.string.str_no_next_audio), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every next tap goes through an interstitial first, and playNext runs from its dismiss
     * callback.
     */
    public View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AdsUtils.controller.showInterstitial(VideoPlayerActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    playNext();
                }
            });
        }
    };

    /**
     * Mirror of playNext moving backwards: at position 0 the index stays and a toast names the
     * media kind instead.
     */
    private void playPrevious() {
        if (position > 0) {
            // The decrement sits inside the log argument, so this log call cannot be dropped on
            // its own.
            AppUtils.logEvent("position12345_btn_swipe_left1111", String.valueOf(--position));
            currentModel = mediaList.get(position);
            AppConfig.currentMedia = currentModel;

            if (currentModel != null) {

                if (currentModel.getMedia_name() != null) {

                    if (!currentModel.getMedia_name().equalsIgnoreCase("null")) {
                        if (!currentModel.getMedia_name().isEmpty()) {
                            getLayoutHelper().tvTitle.setText("" + currentModel.getMedia_name());
                        }
                    }

                }
            }

            if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) {
                playCast(currentModel, mediaList, position);
            }

        } else {
            if (currentModel == null || currentModel.getMedia_type() == 1) {
                Toast.makeText(activityContext, getResources().getString(R.string.str_no_prev_video), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityContext, getResources().getString(R.string.str_no_prev_audio), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AdsUtils.controller.showInterstitial(VideoPlayerActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    playPrevious();
                }
            });
        }
    };

    /**
     * Exactly one of the two buttons is visible: pause while isPlaying is true, play otherwise.
     */
    public void updatePlayPauseButtons() {

        AppUtils.logEvent("PREPARED1234_", "togglePlayPause");
        AppUtils.logEvent("PREPARED1234_", String.valueOf(isPlaying));

        if (isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Back never leaves directly; it opens the same stop confirmation as the stop and title-bar
     * back buttons.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        AppUtils.setTransparentStatusBar(VideoPlayerActivity.this);


        activityContext = VideoPlayerActivity.this;

        getLayoutHelper().titleContainer.setVisibility(View.VISIBLE);
        getLayoutHelper().headerContainer.setVisibility(View.GONE);

        seekBar = findViewById(R.id.seek_bar);
        playButton = findViewById(R.id.btn_play);
        stopButton = findViewById(R.id.btn_stop);
        pauseButton = findViewById(R.id.btn_pause);
        nextButton = findViewById(R.id.btn_next);
        prevButton = findViewById(R.id.btn_prev);
        rewindButton = findViewById(R.id.btn_rewind);
        forwardButton = findViewById(R.id.btn_forward);
        positionText = findViewById(R.id.txt_position);
        durationText = findViewById(R.id.txt_duration);
        progressBar = findViewById(R.id.progress_frame);
        messageText = findViewById(R.id.txt_message);
        adsContainer = findViewById(R.id.ads_container);

        seekBar.setOnSeekBarChangeListener(seekListener);

        confirmDialog = new DialogHelper(VideoPlayerActivity.this);
        exitDialog = new StopCastDialogHelper(VideoPlayerActivity.this);

        // Loaded up front because next, previous, stop and both cast icons show an interstitial
        // before acting.
        AdsUtils.controller.loadInterstitialAd(VideoPlayerActivity.this);

        // The ad area appears only once a native ad arrives and is hidden when loading fails.
        AdsUtils.controller.loadNativeAd(this, new AdsUtils.AdController.NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                adsContainer.setVisibility(View.VISIBLE);
                NativeAdStyle styles = new NativeAdStyle.NativeAdStyleBuilder().build();
                adsContainer.setStyles(styles);
                adsContainer.setNativeAd(nativeAd);
            }

            @Override
            public void onAdFailed() {
                adsContainer.setVisibility(View.GONE);
            }
        });

        // The playlist comes from global AppConfig, not from the intent; the intent supplies only
        // the index.
        mediaList = AppConfig.mediaList;

        if (mediaList != null && !mediaList.isEmpty()) {
            Log.e(tag, "onCreate: " + mediaList.size());
        }

        replyMessenger = new Messenger(new PlayerHandler());

        Intent intent = getIntent();

        // Without extras, position is 0 and nothing is loaded, titled or cast; only listeners and
        // icons are set up.
        if (intent.getExtras() != null) {
            position = intent.getIntExtra("position", 0);

            if (mediaList != null) {
                if (!mediaList.isEmpty()) {

                    // Assumes the "position" extra is a valid index of the shared list.
                    currentModel = mediaList.get(position);
                    currentName = currentModel.getMedia_name();

                    AppConfig.currentMedia = currentModel;
                    getLayoutHelper().tvTitle.setText("" + currentName);

                    // With no global device there is no media player, and none of the cast setup
                    // below runs.
                    if (AppConfig.connectedDevice == null) {
                        mediaPlayer = null;
                    } else {
                        messageText.setVisibility(View.VISIBLE);

                        if (AppConfig.connectedDevice.getConnectedServiceNames().contains("Roku")) {
                            rewindButton.setVisibility(View.VISIBLE);
                            forwardButton.setVisibility(View.VISIBLE);

                            // Roku: seeking by dragging is blocked, rewind/forward buttons are used instead
                            seekBar.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });
                        } else {
                            rewindButton.setVisibility(View.GONE);
                            forwardButton.setVisibility(View.GONE);
                        }

                        mediaPlayer = AppConfig.connectedDevice.getCapability(MediaPlayer.class);

                        // A running ConnectionService is joined through deviceServiceConnection
                        // with flags 0, which attaches to the existing instance without creating
                        // one; otherwise the global device is kept so playCast can start the
                        // service.
                        if (AppConfig.connectedDevice.isConnected()) {

                            if (AppUtils.isServiceRunning(activityContext, ConnectionService.class)) {
                                AppUtils.logEvent("serviceStatus1234_isServiceRunning", "ifffff");
                                Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
                                if (!serviceBound) {
                                    activityContext.bindService(serviceIntent, deviceServiceConnection, 0);
                                }
                                serviceNotRunning = false;
                            } else {
                                AppUtils.logEvent("serviceStatus1234_isServiceRunning", "elseeee");
                                AppUtils.logEvent("serviceStatus1234_running", "stopping");
                                device = AppConfig.connectedDevice;
                                serviceNotRunning = true;
                                updateConnectionIcons();
                            }

                            currentModel = mediaList.get(position);
                            // When the service was found running, device is still null here, so
                            // this call does nothing; the binding callback sends the playlist and
                            // action 7 instead.
                            playCast(currentModel, mediaList, position);

                        }
                    }
                }
            }
        } else {
            position = 0;
        }

        playButton.setOnClickListener(playListener);
        pauseButton.setOnClickListener(pauseListener);
        stopButton.setOnClickListener(stopListener);
        // The title-bar back button shares the stop listener, so it asks for confirmation too.
        getLayoutHelper().btnBack.setOnClickListener(stopListener);
        nextButton.setOnClickListener(nextListener);
        prevButton.setOnClickListener(prevListener);

        updateConnectionIcons();

        // The connected icon leads, after an interstitial, to the stop-casting dialog; the
        // disconnected icon leads to the connection check.
        getLayoutHelper().btnCastConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtils.controller.showInterstitial(VideoPlayerActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        showDisconnectDialog();
                    }
                });
            }
        });

        getLayoutHelper().btnCastDisconnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtils.controller.showInterstitial(VideoPlayerActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        checkDeviceConnection();
                    }
                });
            }
        });

        // Forward and rewind send actions 4 and 5 only while the device field is connected;
        // onCreate shows them only for Roku devices.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null && device.isConnected()) {
                    sendServiceMessage(4, currentModel);
                }
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null && device.isConnected()) {
                    sendServiceMessage(5, currentModel);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logEvent(tag, "onDestroy() is called");

        // The helper dialogs are dismissed so they do not outlive this window.
        if (confirmDialog != null) confirmDialog.dismissDialog();
        if (exitDialog != null) exitDialog.dismissDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.logEvent(tag, "onKeyDown: keyCode" + keyCode);
        AppUtils.logEvent(tag, "onKeyDown: event" + event.getKeyCode());
        AppUtils.logEvent(tag, "onKeyDown: event" + event.getAction());

        // The media play/pause key only redraws the buttons from the current isPlaying without
        // toggling playback, and the key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            updatePlayPauseButtons();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logEvent(tag, "onPause() was called");
    }

    @Override
    protected void onStop() {
        AppUtils.logEvent(tag, "onStop() was called");
        super.onStop();
    }

    /**
     * Confirming stops the cast entirely: it tells the service, disconnects and clears the global
     * device and current media, redraws the icons, then leaves after an interstitial called with
     * true.
     */
    public void showDisconnectDialog() {

        if (exitDialog != null) {
            exitDialog.showStopCastDialog(activityContext, new StopCastDialogHelper.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {

                    // Sent first, while the service is still bound and the device still connected.
                    VideoPlayerActivity.this.sendServiceMessage(3, null);

                    if (AppConfig.connectedDevice != null) {
                        if (AppConfig.connectedDevice.isConnected()) {
                            AppConfig.connectedDevice.disconnect();
                            // The global device is cleared only if it was connected; an already
                            // disconnected device stays in AppConfig.connectedDevice.
                            AppConfig.connectedDevice = null;
                        }
                    }
                    AppConfig.currentMedia = null;

                    updateConnectionIcons();
                    dialog.dismiss();

                    AdsUtils.controller.showInterstitial(VideoPlayerActivity.this, true, new AdsUtils.AdController.AdDismissListener() {
                        @Override
                        public void onDismissed() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Used when onCreate found the service already running: it adopts the global device, reads its
     * MediaPlayer capability, and attaches both with the reply channel before resending the
     * playlist.
     */
    public ServiceConnection deviceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AppUtils.logEvent("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder connectionBinder = (ConnectionService.LocalBinder) binder;
            connectionService = connectionBinder.getService();
            remoteMessenger = connectionService.getServiceMessenger();

            device = AppConfig.connectedDevice;
            mediaPlayer = (device == null) ? null : device.getCapability(MediaPlayer.class);

            updateConnectionIcons();

            connectionService.attachDevice(device, mediaPlayer, replyMessenger);

            AppUtils.logEvent("serviceStatus1234_mService", String.valueOf(connectionService));

            serviceBound = true;

            // The play state comes from the app preferences, because this screen has not yet
            // received any play reply from the service.
            isPlaying = MyApplication.Companion.getInstance().getPreferences().isMediaPlaying();

            // The running service takes this screen's playlist and casts the tapped item.
            connectionService.setPlaylist(currentModel, mediaList, position);
            sendServiceMessage(7, currentModel);

            AppUtils.logEvent("mediaModel1234_model", String.valueOf(currentModel));


            // The buttons are redrawn only when there is a current item; otherwise they keep their
            // layout state.
            if (currentModel != null) {
                AppUtils.logEvent("PREPARED1234", "11111");
                updatePlayPauseButtons();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppUtils.logEvent("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            remoteMessenger = null;
        }
    };

    /**
     * The service is started before binding because bindService with flags 0 does not create it;
     * any exception is printed and leaves the screen without a service.
     */
    public void startAndBindService() {

        try {
            AppUtils.logEvent("test12341231_onServiceStart", "onServiceStart");
            Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
            activityContext.startService(serviceIntent);

            if (!serviceBound) {
                activityContext.bindService(serviceIntent, serviceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes service replies by message.what; created on the main thread in onCreate and
     * sendServiceMessage, so it runs there and may touch views directly, and codes not listed are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    class PlayerHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            Bundle bundle;

            switch (message.what) {

                case 1:
                    isPlaying = true;
                    // Reply 1 also hides the loading bar that reply 13 shows.
                    progressBar.setVisibility(View.GONE);
                    AppUtils.logEvent("PREPARED1234", "77777");
                    updatePlayPauseButtons();
                    break;

                // Replies 2, 4, 5 and 10 only clear isPlaying and redraw the buttons; reply 9 sets
                // it.
                case 2:
                    isPlaying = false;
                    AppUtils.logEvent("PREPARED1234", "8888888");
                    updatePlayPauseButtons();
                    break;

                case 3:
                    isPlaying = false;
                    AppUtils.logEvent("PREPARED1234", "999999");
                    updatePlayPauseButtons();
                    // The service has stopped already: leave without asking it to stop again
                    finish();

                    break;

                case 4:
                    isPlaying = false;
                    AppUtils.logEvent("PREPARED1234", "101010");
                    updatePlayPauseButtons();
                    break;

                case 5:
                    isPlaying = false;
                    AppUtils.logEvent("PREPARED1234", "121212");
                    updatePlayPauseButtons();

                    break;

                case 6:
                    bundle = message.getData();
                    bundle.getSerializable("extra");
                    break;

                // Marks playback as started unless the media type is 2, and subscribes to the TV's
                // play state, whose messages refresh the play/pause buttons.
                case 7:
                    AppUtils.logEvent("test1234123_baseDataBase", "play");
                    bundle = message.getData();
                    Serializable model = bundle.getSerializable("extra");

                    if (model instanceof MediaModel) {
                        if (((MediaModel) model).getMedia_type() != 2)
                            isPlaying = true;
                    }
                    // Reply 7 redraws nothing itself; the buttons change when the play-state
                    // messages that follow action 12 arrive.
                    sendServiceMessage(12, null);

                    AppUtils.logEvent("PREPARED1234", "6666");

                    break;


                // Unlike reply 3, reply 8 goes through finishAfterDisconnect, so the service is
                // told to stop if the device is still connected.
                case 8:
                    isPlaying = false;
                    bundle = message.getData();
                    String error = (String) bundle.getSerializable("extra");

                    finishAfterDisconnect();
                    break;

                case 9:
                    isPlaying = true;
                    AppUtils.logEvent("PREPARED1234", "131313");
                    updatePlayPauseButtons();

                    break;

                case 10:
                    isPlaying = false;
                    AppUtils.logEvent("PREPARED1234", "141414");
                    updatePlayPauseButtons();

                    break;

                case 11:
                    bundle = message.getData();
                    Serializable media = bundle.getSerializable("extra");
                    if (media instanceof MediaModel) {
                        AppUtils.logEvent("current53445_getMedia_type", String.valueOf(((MediaModel) media).getMedia_type()));
                    }
                    break;

                case 13:
                    // Stays visible until reply 1 hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                // Reply 16 sets the seek bar maximum to the reported duration and prints it
                // formatted; a null extra leaves both unchanged.
                case 16:
                    bundle = message.getData();
                    durationValue = (Integer) bundle.getSerializable("extra");

                    if (durationValue != null) {
                        seekBar.setMax(durationValue);
                        String durationHMSFormat = AppUtils.formatDuration(durationValue);
                        durationText.setText(durationHMSFormat);
                    }
                    break;

                // Reply 17 prints the position in the same format as the duration; an extra that
                // is not an Integer is ignored.
                case 17:
                    bundle = message.getData();
                    Serializable currentTime = bundle.getSerializable("extra");

                    if (currentTime instanceof Integer) {
                        Integer time = (Integer) currentTime;
                        String positionHMSFormat = AppUtils.formatDuration(time.intValue());
                        positionText.setText(positionHMSFormat);
                        AppUtils.logEvent(tag, "handleMessage: " + positionText.getText().toString() + " ===  Duration " + durationText.getText().toString());
                        // A thumb the user holds stays where it is dragged
                        if (!seekTracking) {
                            seekBar.setProgress(time.intValue());
                        }
                    }

                    break;

                // Reply 18: "No" clears local and global connection state, stops the service and
                // shows the disconnected icon but keeps this screen; "Yes" stops the service and
                // replaces this screen with the media list.
                case 18:
                    confirmDialog.showDeviceDisconnectedDialog(activityContext, new DialogHelper.DisconnectListener() {
                        @Override
                        public void onNo(Dialog dialog) {
                            try {
                                isPlaying = false;
                                connectionService = null;
                                serviceBound = false;
                                AppConfig.connectedDevice = null;
                                Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
                                activityContext.stopService(serviceIntent);
                                updateConnectionIcons();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onYes(Dialog dialog) {
                            try {
                                Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
                                activityContext.stopService(serviceIntent);

                                Intent intent = new Intent(activityContext, MediaActivityNew.class);
                                // Back to the list the player was opened from: its "media_type" extra.
                                boolean audio = "audio".equals(getIntent().getStringExtra("media_type"));
                                intent.putExtra(AppConfig.fragmentRequestKey, audio ? "Audios" : "Videos");
                                intent.putExtra(AppConfig.titleExtraKey, getString(audio ? R.string.menu_audios : R.string.menu_videos));
                                activityContext.startActivity(intent);
                                ((Activity) activityContext).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Does nothing without the device field; otherwise it stores the list, index and item, records
     * in the preferences whether the item is media type 2, then starts and binds the service or,
     * if one is already attached, sends the playlist and action 7 directly.
     */
    public void playCast(MediaModel model, List<MediaModel> mediaModelList, int pos) {

        if (device != null) {
            mediaList = mediaModelList;
            position = pos;
            currentModel = model;
            AppUtils.logEvent("serviceStatus1234_playCast", "playCast");

            MyApplication.Companion.getInstance().getPreferences().setServiceStartedFromImage(model.getMedia_type() == 2);

            if (connectionService == null && !serviceBound) {
                AppUtils.logEvent("serviceStatus1234_mService", "mService");
                // The first play waits for serviceConnection, which sends the playlist and action
                // 7 once bound.
                startAndBindService();
            } else {
                AppUtils.logEvent("serviceStatus1234_else", "else");
                connectionService.setPlaylist(currentModel, mediaModelList, position);
                sendServiceMessage(7, model);
            }
        }
    }

    /**
     * Builds a message whose what is the action and whose replies go to a new PlayerHandler; a
     * MediaModel travels as a Parcelable under "model", an Integer as an int under the same key,
     * any other non-null object as an empty bundle, and null as no bundle.
     */
    public void sendServiceMessage(int action, Object model) {
        AppUtils.logEvent("test12341231_playclicked", "clickaks");
        AppUtils.logEvent("test12341231_playclicked", String.valueOf(action));

        // Target stays null because the Messenger delivers it; pendingMessage is overwritten on
        // each call.
        pendingMessage = Message.obtain(null, action);
        pendingMessage.replyTo = new Messenger(new PlayerHandler());
        if (model != null) {
            Bundle bundle = new Bundle();
            if (model instanceof MediaModel) {
                bundle.putParcelable("model", (MediaModel) model);

            } else if (model instanceof Integer) {
                bundle.putInt("model", (Integer) model);
            }
            pendingMessage.setData(bundle);
        }

        AppUtils.logEvent("test12341231_playclicked", String.valueOf(connectionService));
        AppUtils.logEvent("test12341231_playclicked", String.valueOf(remoteMessenger));

        // Requests go out only with both the service and its messenger present; otherwise the
        // message is dropped, and a RemoteException is logged.
        if (connectionService != null && remoteMessenger != null) {
            try {
                remoteMessenger.send(pendingMessage);
            } catch (RemoteException e) {
                AppUtils.logEvent("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }
}
