/*
 * Shows a swipeable image viewer over the shared AppConfig.mediaList, with a thumbnail strip,
 * previous/next controls and a timed slideshow, and mirrors the selected image to a connected cast
 * device through ConnectionService. On creation it reads the start position from the intent. With
 * a connected device it either binds to an already running service or starts one through playCast,
 * and both binding callbacks give the service the playlist and send message 7. Service replies
 * arrive in MessageHandler, which sets the playing flag and refreshes play/pause. Most taps first
 * show an interstitial and act only when it is dismissed, while page changes keep position, title,
 * thumbnails and AppConfig.currentMedia in step.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import adapters.ImageAdapter;
import adapters.PreviewPagerAdapter;
import adstyle.NativeAdStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends MainActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    String tag = this.getClass().getSimpleName();

    Context activityContext;
    ViewPager viewPager;
    TextView btnLeftArrow;
    TextView btnRightArrow;
    ImageView btnPlay, btnPause;
    ImageView btnStop;
    ImageView btnPrev;
    ImageView btnNext;

    /**
     * Index into mediaList of the page on screen; the arrows, the slideshow tick, the page
     * listener and playCast all read and write it.
     */
    private int position;
    private String mediaName;

    RecyclerView imageRecyclerView;
    ImageAdapter thumbnailAdapter;

    private Dialog stopDialog;
    private StopCastDialogHelper exitDialogHelper;

    // for Ads
    TemplateView adsContainer;

    /**
     * Replaced in onCreate by the AppConfig.mediaList reference itself, so this screen and any
     * other holder of that list see the same entries; it is null there if the shared list is null.
     */
    private List<MediaModel> mediaList = new ArrayList<>();

    /**
     * Stays null until onCreate's not-running branch or serviceConnection sets it, and playCast
     * does nothing while it is null.
     */
    private ConnectableDevice connectedDevice;
    private MediaPlayer mediaPlayer;

    private ConnectionService connectionService;
    private boolean serviceBound = false;
    private boolean serviceNotRunning = true;
    Message outgoingMessage;
    /**
     * Taken from the bound service; sendServiceMessage sends nothing unless both this and
     * connectionService are set.
     */
    public Messenger serviceMessenger;
    /**
     * Handed to attachDevice in both binding callbacks so that the service's replies reach
     * MessageHandler.
     */
    Messenger replyMessenger;
    MediaModel mediaModel;
    private boolean playing = false;
    private boolean connected = false;
    /**
     * Set when the current item has media type 2 or the device is connected at bind time;
     * updatePlayingState changes nothing while it is false.
     */
    boolean casting = false;
    /**
     * Tracks whether the slideshow is running and is also stored in preferences through
     * setAutoplayOn.
     */
    boolean autoSlideActive = false;

    private DialogHelper confirmDialogHelper;

    private boolean pendingFlag = false;

    /**
     * Null until the first startAutoSlide, which is why every removeCallbacks call checks it
     * first.
     */
    private Handler handler;

    int retryCount = 0;

    String lastStatus = "";

    /**
     * Back goes to the same Yes/No stop dialog as the stop button instead of closing the screen at
     * once.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }

    /**
     * With 5 images, a call at position 4 only shows the toast, while a call at position 2 shows
     * Pause, hides Play and schedules the first tick.
     */
    private void startAutoSlide() {
        // Refuses to start at the last image; any earlier position starts the timer.
        if (position >= mediaList.size() - 1) {
            Toast.makeText(activityContext, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_LONG).show();
        } else {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
            autoSlideActive = true;
            handler = new Handler();
            MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(autoSlideActive);

            // AppConfig.slideShowSeconds holds the slide interval, read fresh each
            // time so preference changes take effect.
            AppConfig.slideShowSeconds = MyApplication.Companion
                    .getInstance()
                    .getPreferences()
                    .getImageSlideShowDuration();

            // The duration is in seconds and postDelayed takes milliseconds, so a setting of 3
            // posts the first tick 3000 ms later.
            handler.postDelayed(slideRunnable, AppConfig.slideShowSeconds * 1000);
        }
    }

    /**
     * At index 0 it only shows a toast; otherwise it steps back one page.
     */
    private void showPreviousImage() {
        if (position > 0) {
            position--;

            AppUtils.logEvent("position12345_btn_swipe_left1111", String.valueOf(position));

            // Moving the pager fires onPageSelected, which updates the title, thumbnail highlight
            // and AppConfig.currentMedia and recasts when connected.
            viewPager.setCurrentItem(position);
        } else {
            Toast.makeText(activityContext, getResources().getString(R.string.str_no_prev_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message 3 carries the current model and is sent only while the device is connected; the
     * pending slide tick is removed before finishing so it cannot fire afterwards.
     */
    private void exitActivity() {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            sendServiceMessage(3, mediaModel);
        }
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
        finish();
    }

    /**
     * Shows exactly one of the two cast icons. Because && binds tighter than ||, the connected
     * icon appears when the shared device is connected, or whenever AppConfig.isCasting is true.
     */
    private void updateConnectionButtons () {
        ImageView view;

        if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected() || AppConfig.isCasting) {
            getLayoutHelper().btnCastConnected.setVisibility(View.VISIBLE);
            view = getLayoutHelper().btnCastDisconnected;
        } else {
            getLayoutHelper().btnCastDisconnected.setVisibility(View.VISIBLE);
            view = getLayoutHelper().btnCastConnected;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * When the application already knows of connected devices it opens the device list on the
     * MediaActivityNew instance; otherwise a dialog offers a device search that opens the same
     * list.
     */
    private void restartCastSession() {
        updateConnectionButtons();
        if (MyApplication.Companion.getConnectedDevices() != null && !MyApplication.Companion.getConnectedDevices().isEmpty()) {
            MediaActivityNew.getInstance().openDeviceList();
        } else {
            confirmDialogHelper.showDeviceConnectionDialog(activityContext, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.ConnectionListener() {
                @Override
                public void onSearchDevice(Dialog dialog) {
                    MediaActivityNew.getInstance().openDeviceList();
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        }
    }

    /**
     * An open earlier dialog is dismissed first so that dialogs do not stack, and a new
     * full-screen dialog is built each time.
     */
    private void showStopDialog () {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }

        stopDialog = new Dialog(activityContext, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        // Not cancelable, so only Yes or No can close it.
        stopDialog.setCancelable(false);

        FrameLayout yesButton = stopDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = stopDialog.findViewById(R.id.btnNo);

        // Yes starts highlighted, and the touch listeners move the highlight to whichever button
        // is touched.
        yesButton.setSelected(true);
        noButton.setSelected(false);

        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                // Returning false leaves the touch unconsumed, so the click listener below still
                // runs.
                return false;
            }
        });

        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes waits for the interstitial to be dismissed, then closes the dialog and runs
                // exitActivity.
                AdsUtils.controller.showInterstitial(ImageActivity.this, true, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        stopDialog.dismiss();
                        exitActivity();
                    }
                });

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No only closes the dialog once the interstitial is dismissed, and the viewer
                // stays open.
                AdsUtils.controller.showInterstitial(ImageActivity.this, true, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        stopDialog.dismiss();
                    }
                });
            }
        });

        // The layout is set after setContentView and before show so that the dialog fills the
        // screen.
        stopDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stopDialog.show();
    }

    /**
     * Starts the slideshow only after the interstitial is dismissed.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    startAutoSlide();
                }
            });

        }
    };

    /**
     * With 5 images and position 2, the first tick moves to 3, shows it and reposts; the next
     * moves to 4, shows it, and then stopAutoSlide cancels the repost.
     */
    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            position = position + 1;
            // Ticks up to the last image; a tick past it does nothing and does not repost.
            if (position < mediaList.size()) {
                AppUtils.logEvent(tag, "run: " + position);
                AppUtils.logEvent("position12345_btn_swipe_right111", String.valueOf(position));
                // Moving the pager fires onPageSelected, which also casts the new image when the
                // device is connected.
                viewPager.setCurrentItem(position);
                // The interval is read again on every tick, so a changed duration applies from the
                // next slide.
                AppConfig.slideShowSeconds = MyApplication.Companion.getInstance().getPreferences().getImageSlideShowDuration();
                handler.postDelayed(this, AppConfig.slideShowSeconds * 1000);
                // The next tick was already posted above, so at the last image the slideshow stops
                // and Play is shown in place of Pause.
                if (position == mediaList.size() - 1) {
                    stopAutoSlide();
                }
            }
        }
    };

    /**
     * Stops the slideshow after the interstitial closes; stopAutoSlide also saves the off state.
     */
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    stopAutoSlide();
                }
            });
        }
    };

    /**
     * At the last index it only shows a toast; otherwise it steps forward one page.
     */
    private void showNextImage() {
        if (position < mediaList.size() - 1) {
            position++;

            viewPager.setCurrentItem(position);
        } else {
            Toast.makeText(activityContext, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the stop dialog straight away; the interstitials come later, from the dialog's
     * buttons.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showStopDialog();
        }
    };

    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    showPreviousImage();
                }
            });
        }
    };

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    showNextImage();
                }
            });
        }
    };

    /**
     * Can be called even if the slideshow never started, because the handler is null-checked; it
     * restores Play, saves the off state and drops any pending tick.
     */
    private void stopAutoSlide() {
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        autoSlideActive = false;
        MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(autoSlideActive);
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Builds a message whose what is msgSend. A MediaModel payload goes under the key "model" as a
     * Parcelable and an Integer goes under the same key as an int; any other payload type, or
     * null, sends the message without data.
     */
    public void sendServiceMessage(int msgSend, Object msgData) {

        AppUtils.logEvent("test12341231_playclicked", "clickaks");
        AppUtils.logEvent("test12341231_playclicked", String.valueOf(msgSend));
        outgoingMessage = Message.obtain(null, msgSend);
        // Each message gets its own reply Messenger around a new MessageHandler, so replies to it
        // are handled there rather than through replyMessenger.
        outgoingMessage.replyTo = new Messenger(new MessageHandler());
        if (msgData != null) {
            Bundle extras = new Bundle();
            if (msgData instanceof MediaModel) {
                extras.putParcelable("model", (MediaModel) msgData);
            } else if (msgData instanceof Integer) {
                extras.putInt("model", (int) msgData);
            }
            outgoingMessage.setData(extras);
        }

        AppUtils.logEvent("test12341231_playclicked", String.valueOf(connectionService));
        AppUtils.logEvent("test12341231_playclicked", String.valueOf(serviceMessenger));
        // When the service is not bound the message is built but never sent, and no error is
        // raised.
        if (connectionService != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(outgoingMessage);
            } catch (RemoteException e) {
                AppUtils.logEvent("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }

    // Handles the replies that ConnectionService sends back
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 9 set playing and codes 2, 3, 4, 5 and 10 clear it, each followed by a
            // UI refresh; 7 and 11 only log, 8 clears playing without a refresh, and 18 asks the
            // user what to do about a disconnected device.
            switch (msg.what) {
                case 1:
                    playing = true;
                    AppUtils.logEvent("PREPARED1234", "77777");
                    updatePlayingState();
                    break;

                case 2:
                    playing = false;
                    AppUtils.logEvent("PREPARED1234", "8888888");
                    updatePlayingState();
                    break;

                case 3:
                    playing = false;
                    AppUtils.logEvent("PREPARED1234", "999999");
                    updatePlayingState();
                    break;

                case 4:
                    playing = false;
                    AppUtils.logEvent("PREPARED1234", "101010");
                    updatePlayingState();

                    break;

                case 5:
                    playing = false;
                    AppUtils.logEvent("PREPARED1234", "121212");
                    updatePlayingState();

                    break;

                case 7:
                    AppUtils.logEvent("test1234123_baseDataBase", "play");
                    break;

                case 8:
                    AppUtils.logEvent("test1234123_baseDataBase", "error");
                    playing = false;
                    String error = (String) msg.getData().getSerializable("extra");
                    break;

                case 9:
                    playing = true;
                    AppUtils.logEvent("PREPARED1234", "131313");
                    updatePlayingState();
                    break;

                case 10:
                    playing = false;
                    AppUtils.logEvent("PREPARED1234", "141414");
                    updatePlayingState();
                    break;

                case 18:
                    // Yes keeps the viewer open, drops the service references, clears the shared
                    // device and stops the service; No stops the service and goes back to
                    // MediaActivityNew.
                    confirmDialogHelper.showDeviceDisconnectedDialog(activityContext, new DialogHelper.DisconnectListener() {
                        @Override
                        public void onYes(Dialog dialog) {
                            try {
                                playing = false;
                                connectionService = null;
                                serviceBound = false;
                                AppConfig.connectedDevice = null;

                                Intent startIntent = new Intent(activityContext, ConnectionService.class);
                                activityContext.stopService(startIntent);
                                // reset the button controls to its initial state
                                updateConnectionButtons();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNo(Dialog dialog) {
                            try {
                                Intent startIntent = new Intent(activityContext, ConnectionService.class);
                                activityContext.stopService(startIntent);

                                Intent startGallery = new Intent(activityContext, MediaActivityNew.class);
                                // These extras tell the gallery screen which fragment to open and
                                // what title to show.
                                startGallery.putExtra(AppConfig.fragmentRequestKey, "Images");
                                startGallery.putExtra(AppConfig.titleExtraKey, getString(R.string.menu_images));
                                activityContext.startActivity(startGallery);
                                ((Activity) activityContext).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case 11: {

                    // Only a MediaModel payload under "extra" is logged; any other payload is
                    // ignored.
                    Serializable serializable = msg.getData().getSerializable("extra");
                    if (serializable instanceof MediaModel) {
                        MediaModel model = (MediaModel) serializable;
                        AppUtils.logEvent("current53445_getMedia_type", String.valueOf(model.getMedia_type()));
                    }
                    break;
                }
            }

        }
    }

    /**
     * The buttons follow autoSlideActive, not the playing flag, so a service reply only restores
     * the slideshow buttons to match the slideshow's current state.
     */
    public void updatePlayingState() {
        if (casting) {
            AppUtils.logEvent("PREPARED1234_", "isPlayingImage");
            if (autoSlideActive) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used when the service is already running at onCreate. It takes the device from AppConfig,
     * attaches it with replyMessenger, hands over the playlist, sends message 7 and, when the
     * device is connected, sets casting and connected.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppUtils.logEvent("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder binder = (ConnectionService.LocalBinder) service;
            connectionService = binder.getService();
            serviceMessenger = connectionService.getServiceMessenger();


            connectedDevice = AppConfig.connectedDevice;
            // Without a device there is no MediaPlayer capability to pass to attachDevice.
            mediaPlayer = connectedDevice == null ? null : connectedDevice.getCapability(MediaPlayer.class);
            updateConnectionButtons();
            connectionService.attachDevice(connectedDevice, mediaPlayer, replyMessenger);

            AppUtils.logEvent("serviceStatus1234_mService", String.valueOf(connectionService));
            serviceBound = true;

            // The playing flag is restored from preferences rather than asked from the service.
            playing = MyApplication.Companion.getInstance().getPreferences().isMediaPlaying();
            // The running service takes this screen's playlist and casts the tapped image.
            connectionService.setPlaylist(mediaModel, mediaList, position);
            sendServiceMessage(7, mediaModel);
            AppUtils.logEvent("mediaModel1234_model", String.valueOf(mediaModel));
            if (connectedDevice != null) {
                AppUtils.logEvent(tag, "onServiceConnected: " + mediaModel.getMedia_type());
                if (connectedDevice.isConnected()) {
                    casting = true;
                    connected = true;
                }

                AppUtils.logEvent("PREPARED1234", "11111");
                updatePlayingState();
            }

        }

        // Clearing these makes later sendServiceMessage calls send nothing and makes playCast
        // start and bind the service again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppUtils.logEvent("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * startService keeps the service alive beyond this binding. The bind uses flags 0, without
     * BIND_AUTO_CREATE, and succeeds here because startService has already created the service.
     */
    public void startConnectionService() {
        try {
            AppUtils.logEvent("test12341231_onServiceStart", "onServiceStart");
            Intent intentService = new Intent(activityContext, ConnectionService.class);
            activityContext.startService(intentService);
            Log.e(tag, "onServiceStart: " + serviceBound);
            // Binding again is skipped while a binding is already active.
            if (!serviceBound) {
                activityContext.bindService(intentService, startServiceConnection, 0);
            } else {
                AppUtils.logEvent(tag, "onServiceStart: " + serviceBound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used after playCast starts the service. Unlike serviceConnection, it passes the existing
     * mediaPlayer field and leaves connectedDevice, casting and the cast buttons unchanged.
     */
    public ServiceConnection startServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppUtils.logEvent("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder binder = (ConnectionService.LocalBinder) service;
            connectionService = binder.getService();
            serviceMessenger = connectionService.getServiceMessenger();
            serviceBound = true;
            connectionService.attachDevice(AppConfig.connectedDevice, mediaPlayer, replyMessenger);
            connectionService.setPlaylist(mediaModel, mediaList, position);
            AppUtils.logEvent("serviceStatus1234_mService", String.valueOf(connectionService));
            sendServiceMessage(7, mediaModel);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppUtils.logEvent("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_player);
        AppUtils.setTransparentStatusBar(this);
        activityContext = this;

        btnLeftArrow = findViewById(R.id.btn_left_arrow);
        btnRightArrow = findViewById(R.id.btn_right_arrow);
        btnStop = findViewById(R.id.btn_stop);
        btnPlay = findViewById(R.id.btn_play);
        btnPause = findViewById(R.id.btn_pause);
        btnNext = findViewById(R.id.btn_next);
        btnPrev = findViewById(R.id.btn_prev);
        viewPager = findViewById(R.id.view_pager);
        imageRecyclerView = findViewById(R.id.image_recyclerview);

        adsContainer = findViewById(R.id.ads_container);

        getLayoutHelper().titleContainer.setVisibility(View.VISIBLE);
        getLayoutHelper().headerContainer.setVisibility(View.GONE);


        confirmDialogHelper = new DialogHelper(ImageActivity.this);
        exitDialogHelper = new StopCastDialogHelper(ImageActivity.this);

        // The interstitial is preloaded so that the showInterstitial calls behind later taps have
        // an ad ready.
        AdsUtils.controller.loadInterstitialAd(ImageActivity.this);
        // The native ad area becomes visible only once an ad loads and is hidden if loading fails.
        AdsUtils.controller.loadNativeAd(ImageActivity.this, new AdsUtils.AdController.NativeAdCallback() {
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

        mediaList = AppConfig.mediaList;

        // Created before any bind, so that both binding callbacks pass a non-null reply target to
        // attachDevice.
        replyMessenger = new Messenger(new MessageHandler());

        Intent intent = getIntent();
        // Without intent extras, the position is 0 and every navigation and slideshow control is
        // hidden.
        if (intent.getExtras() != null) {

            position = intent.getIntExtra("position", 0);

            if (mediaList != null && !mediaList.isEmpty()) {
                // The intent position must be a valid index into the shared list, because get
                // throws for anything outside 0 to size-1.
                mediaModel = mediaList.get(position);

                mediaName = mediaModel.getMedia_name();

                AppConfig.currentMedia = mediaModel;

                getLayoutHelper().tvTitle.setText("" + mediaName);

                // The pager adapter, thumbnail strip, page listener and first cast are set up only
                // when the shared device exists and is connected.
                if (AppConfig.connectedDevice == null) {
                    mediaPlayer = null;
                } else {
                    mediaPlayer = AppConfig.connectedDevice.getCapability(MediaPlayer.class);

                    if (AppConfig.connectedDevice.isConnected()) {
                        // A running service is bound through serviceConnection. Otherwise the
                        // device is recorded here, so that the playCast call below starts the
                        // service.
                        boolean isServiceRunning = AppUtils.isServiceRunning(activityContext, ConnectionService.class);
                        if (isServiceRunning) {
                            AppUtils.logEvent("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent startIntent = new Intent(activityContext, ConnectionService.class);
                            if (!serviceBound) {
                                activityContext.bindService(startIntent, serviceConnection, 0);
                            }
                            serviceNotRunning = false;
                        } else {
                            AppUtils.logEvent("serviceStatus1234_isServiceRunning", "elseeee");
                            // Setting connectedDevice here lets the playCast call below go ahead.
                            // In the bound branch it stays null until onServiceConnected, so that
                            // playCast call does nothing there.
                            connectedDevice = AppConfig.connectedDevice;

                            serviceNotRunning = true;
                            updateConnectionButtons();
                        }


                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager
                                (ImageActivity.this, RecyclerView.HORIZONTAL, false);
                        imageRecyclerView.setLayoutManager(layoutManager);

                        // A thumbnail tap only moves the pager, and onPageSelected then does all
                        // the syncing and casting.
                        thumbnailAdapter = new ImageAdapter(activityContext, position, mediaList, new ImageAdapter.OnImageClickListener() {
                            @Override
                            public void onImageClick(MediaModel model, int pos) {
                                AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                                    @Override
                                    public void onDismissed() {
                                        viewPager.setCurrentItem(pos);
                                    }
                                });
                            }
                        });

                        if (mediaList != null && !mediaList.isEmpty()) {

                            PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(ImageActivity.this, mediaList);
                            viewPager.setAdapter(pagerAdapter);
                            // The start page is set before the listener is added, so
                            // onPageSelected does not fire for it; the explicit playCast below
                            // casts it instead.
                            viewPager.setCurrentItem(position);
                        }

                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int selectedPosition) {
                                Log.e(tag, "onPageSelected: " + selectedPosition);
                                position = selectedPosition;
                                mediaModel = mediaList.get(position);
                                AppConfig.currentMedia = mediaModel;

                                Log.e(tag, "onPageSelected: " + mediaModel.getMedia_path());

                                if (mediaModel != null) {
                                    getLayoutHelper().tvTitle.setText(mediaModel.getMedia_name());

                                    if (thumbnailAdapter != null) {
                                        thumbnailAdapter.setSelectedPosition(position);
                                    }
                                    imageRecyclerView.scrollToPosition(position);

                                    // A page is cast only while the device is connected; otherwise
                                    // it is just shown locally.
                                    if (connectedDevice != null && connectedDevice.isConnected()) {
                                        Log.e(tag, "onPageSelected: " + mediaModel.getMedia_name());
                                        playCast(mediaModel, mediaList, position);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // Casts the starting image, either by starting the service or by sending
                        // to the bound one.
                        playCast(mediaModel, mediaList, position);

                        imageRecyclerView.setAdapter(thumbnailAdapter);
                        imageRecyclerView.scrollToPosition(position);
                    }

                }
            }

        } else {

            position = 0;

            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.GONE);
            btnLeftArrow.setVisibility(View.GONE);
            btnRightArrow.setVisibility(View.GONE);
        }

        // The header back button shares the stop listener, and the arrow buttons share the next
        // and previous listeners.
        btnPlay.setOnClickListener(playClickListener);
        btnPause.setOnClickListener(pauseClickListener);

        btnStop.setOnClickListener(stopClickListener);
        getLayoutHelper().btnBack.setOnClickListener(stopClickListener);

        btnNext.setOnClickListener(nextClickListener);

        btnPrev.setOnClickListener(prevClickListener);

        btnRightArrow.setOnClickListener(nextClickListener);

        btnLeftArrow.setOnClickListener(prevClickListener);

        // The connected icon leads to the stop-cast confirmation, and the disconnected icon leads
        // to reconnecting.
        getLayoutHelper().btnCastConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        stopCastAndExit();
                    }
                });
            }
        });

        getLayoutHelper().btnCastDisconnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtils.controller.showInterstitial(ImageActivity.this, false, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        restartCastSession();
                    }
                });
            }
        });
    }



    /**
     * Dismisses helper dialogs so none outlives the activity window, and drops a pending slide tick.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (confirmDialogHelper != null) {
            confirmDialogHelper.dismissDialog();
        }

        if (exitDialogHelper != null) {
            exitDialogHelper.dismissDialog();
        }
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Cancel only closes the dialog. Confirm sends message 3 without a payload, disconnects and
     * clears the shared device, clears currentMedia, refreshes the icons and finishes after an
     * interstitial.
     */
    public void stopCastAndExit() {
        if (exitDialogHelper != null) {
            exitDialogHelper.showStopCastDialog(activityContext, new StopCastDialogHelper.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    sendServiceMessage(3, null);
                    if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) {
                        AppConfig.connectedDevice.disconnect();
                        AppConfig.connectedDevice = null;
                    }
                    AppConfig.currentMedia = null;
                    updateConnectionButtons();
                    dialog.dismiss();
                    AdsUtils.controller.showInterstitial(ImageActivity.this, true, new AdsUtils.AdController.AdDismissListener() {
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
     * Does nothing without connectedDevice. Otherwise it makes the arguments the current list,
     * position and model, and stores whether the service was started for an image, which is the
     * case when the media type is 2.
     */
    public void playCast(MediaModel model, List<MediaModel> mediaModels, int pos) {
        if (connectedDevice != null) {

            mediaList = mediaModels;
            position = pos;
            mediaModel = model;

            AppUtils.logEvent("serviceStatus1234_playCast", "playCast");
            if (model.getMedia_type() == 2) {

                MyApplication.Companion.getInstance().getPreferences().setServiceStartedFromImage(true);
                casting = true;
            } else {

                MyApplication.Companion.getInstance().getPreferences().setServiceStartedFromImage(false);
                casting = false;
            }


            // When there is no service and no binding, the service is started and its binding
            // callback sends the playlist and message 7; otherwise both go straight to the bound
            // service.
            if (connectionService == null && !serviceBound) {
                AppUtils.logEvent("serviceStatus1234_mService", "mService");

                startConnectionService();
            } else {
                AppUtils.logEvent("serviceStatus1234_else", "else");
                connectionService.setPlaylist(mediaModel, mediaList, position);
                sendServiceMessage(7, model);
            }
        }
    }
}
