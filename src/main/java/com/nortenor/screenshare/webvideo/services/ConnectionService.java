/*
 * Holds one cast session with a remote device as an Android bound service: it launches video,
 * audio or images on the device, relays play, pause, seek, rewind and fast-forward, polls position
 * and duration, shows a foreground notification with control buttons, runs an image slideshow, and
 * stops casting when the local network check reports a loss. A client binds through LocalBinder,
 * calls attachDevice and setPlaylist, then sends integer codes to serviceMessenger, which
 * MessageHandler maps onto these methods. Results go back as integer codes through notifyClient to
 * the client's Messenger. The playing flag is mirrored into the app preferences. launchSession and
 * mediaControl exist only after a successful launch, so the control methods do nothing before one.
 */
package com.nortenor.screenshare.webvideo.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.castsdk.core.MediaInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.activity.DashboardActivity;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import webserver.NetUtils;

import receiver.MediaControlReceiver;

public class ConnectionService extends Service {
    private final String TAG = "ConnectionService";
    /**
     * Returned from onBind. Same-process clients cast it to LocalBinder and call getService to
     * reach this instance directly.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * The item the service treats as current. playCast overwrites it, and observePlayState and the
     * notification code read it without a null check, so it must be set before they run.
     */
    MediaModel currentMedia;
    public ConnectableDevice device;
    public LaunchSession launchSession;
    public MediaPlayer mediaPlayer;
    public NotificationManager notificationManager;
    /**
     * Destination for every notifyClient message. While it is null, messages are built and then
     * dropped.
     */
    Messenger clientMessenger;
    private Context context;
    /**
     * MessageHandler is created while the service is constructed, which Android does on the main
     * thread, so client commands are handled on the main looper.
     */
    private final Messenger serviceMessenger = new Messenger(new MessageHandler());
    private List<MediaModel> mediaList;
    private final int port = 35343;
    private Timer updateTimer;
    /**
     * Local view of whether the device is playing. It picks play or pause in the notification and
     * is copied into the preferences whenever it changes.
     */
    private boolean playing = false;
    /**
     * Position in mediaList of the current slideshow item. autoPlayRunnable increments it before
     * it reads the list.
     */
    private int mediaIndex;
    /**
     * autoPlayHandler stays null until startAutoPlay runs. Several methods check it for null to
     * tell whether a slideshow was ever started.
     */
    private Handler autoPlayHandler, deviceCheckHandler;
    MediaControlReceiver controlReceiver;
    /**
     * Guards against registering either receiver twice. A second registerReceiver for the same
     * receiver would add a duplicate registration.
     */
    boolean receiverRegistered = false, controlReceiverRegistered = false;
    public MediaControl mediaControl = null;
    /**
     * Set by connectivityReceiver on a lost network and read by stopCasting to pick which message
     * goes to the client.
     */
    boolean networkLost = false;
    /**
     * Slideshow interval in seconds. It is reloaded from the preferences before each scheduling
     * and multiplied by 1000 for the Handler.
     */
    private int autoPlayDelay = 5000;
    /**
     * Period of the position and duration poll, 1000 ms.
     */
    public final int updateInterval = (int) TimeUnit.SECONDS.toMillis(1);


    /**
     * Advances the slideshow one step and reschedules itself. Example with a 3-item list starting
     * at index 0: the runs move to 1, then 2, then 3, and since 3 is not below the size of 3, that
     * last run calls stopCasting and does not reschedule. mediaList must have been set by
     * setPlaylist before the first run.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logEvent("current53445_bbbppp_list",String.valueOf(mediaList.size()));
            AppUtils.logEvent("current53445_bbbppp",String.valueOf(mediaIndex));

            mediaIndex++;
            if (mediaIndex < mediaList.size()) {
                AppUtils.logEvent("current53445_aaaappp",String.valueOf(mediaIndex));
                MediaModel nextMedia = mediaList.get(mediaIndex);

                AppUtils.logEvent("current53445_temo_model",String.valueOf(nextMedia.getCurrent_position()));

                // In the background the service casts the next item itself. In the foreground it
                // sends message 11 with the item and leaves the casting to the client.
                if (AppUtils.isAppInBackground(context)) {
                    try {
                        playCast(mediaList.get(mediaIndex));
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    notifyClient(11, nextMedia);
                }
                // The duration is re-read on each step, so a changed slideshow setting takes
                // effect from the next item. A value of 5 gives a 5000 ms delay.
                autoPlayDelay = MyApplication.Companion.getInstance().getPreferences().getImageSlideShowDuration();
                autoPlayHandler.postDelayed(this, autoPlayDelay * 1000);
            } else {
                AppUtils.logEvent("current53445_elseeee","elseeee");

                // The end of the list ends the whole cast session, not just the slideshow.
                stopCasting();
            }
        }
    };
    /**
     * Logs the device's connection state once per second. The loop ends for good the first time
     * device is null, because only the non-null branch reschedules.
     */
    Runnable deviceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            final ConnectableDevice device = ConnectionService.this.device;
            if (device != null) {
                AppUtils.logEvent("device123456123_", device.isConnected() ? "connected" : "disconnected");
                deviceCheckHandler.postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Listens on LocalBroadcastManager, so it only receives the in-process broadcasts that onBind
     * registers it for.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logEvent("castnet12345_service", "onReceive_service");
            // The action is compared without regard to case. An intent with a null action would
            // throw here.
            if (intent.getAction().equalsIgnoreCase("net_connectivity_local_check")) {
                int status = intent.getIntExtra("status", -1);
                AppUtils.logEvent("castnet12345_service_status", String.valueOf(status));
                // Only status 2 counts as connected; any other value, including -1 when the extra
                // is missing, is treated as a lost network. networkLost latches until the network
                // is back, so stopCasting and message 18 fire once per loss, not on every broadcast.
                if (status != 2 && !networkLost) {
                    networkLost = true;
                    stopCasting();
                    AppUtils.logEvent("castnet12345_service_iffff", "iffff");

                    // Message 18 goes out only while the app is in the foreground. In the
                    // background the stop happens silently.
                    if (!(AppUtils.isAppInBackground(ConnectionService.this.context))) {
                        notifyClient(18, null);
                    }
                } else if (status == 2) {
                    networkLost = false;
                }
            }
        }
    };
    /**
     * The device is read from AppConfig.connectedDevice. mediaPlayer and clientMessenger come from
     * the arguments, and attachDevice must run before playCast, because playCast and the launch
     * helpers use both.
     */
    public void attachDevice(ConnectableDevice mTV, MediaPlayer mediaPlayer, Messenger clientMessenger) {
        // mediaControl is not set here. It is filled in only by a successful audio or video
        // launch.
        device = AppConfig.connectedDevice;
        this.mediaPlayer = mediaPlayer;
        this.clientMessenger = clientMessenger;

    }
    /**
     * Wires the stop, pause and play buttons of the notification layout to broadcasts and makes
     * sure controlReceiver is registered for them. updateNotification unregisters the receiver
     * just before calling this, so each rebuild ends with exactly one registration.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void setNotificationButtons(RemoteViews customBigView) {
        // All three PendingIntents use request code 0, but their actions differ, so the system
        // keeps them as three separate intents and FLAG_UPDATE_CURRENT only refreshes each one's
        // own extras.
        Intent stopReceive = new Intent("com.example.me.castnewproject1.delete");
        Intent pausePlay = new Intent("com.example.me.castnewproject1.pause");
        Intent resume = new Intent("com.example.me.castnewproject1.play");
        PendingIntent btnStop;
        PendingIntent btnPausePlay;
        PendingIntent btnResume;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, FLAG_IMMUTABLE is added so the system and other apps cannot change the
            // broadcast intent.
            btnStop = PendingIntent.getBroadcast(context, 0, stopReceive, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            btnPausePlay = PendingIntent.getBroadcast(context, 0, pausePlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            btnResume = PendingIntent.getBroadcast(context, 0, resume, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            btnStop = PendingIntent.getBroadcast(context, 0, stopReceive, PendingIntent.FLAG_UPDATE_CURRENT);
            btnPausePlay = PendingIntent.getBroadcast(context, 0, pausePlay, PendingIntent.FLAG_UPDATE_CURRENT);
            btnResume = PendingIntent.getBroadcast(context, 0, resume, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        customBigView.setOnClickPendingIntent(R.id.notification_btn_stop, btnStop);
        customBigView.setOnClickPendingIntent(R.id.notification_btn_pause, btnPausePlay);
        customBigView.setOnClickPendingIntent(R.id.notification_btn_play, btnResume);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.me.castnewproject1.delete");
        filter.addAction("com.example.me.castnewproject1.pause");
        filter.addAction("com.example.me.castnewproject1.play");
        // The flag is set before registration, so a later updateNotification knows it has to
        // unregister first.
        if (!controlReceiverRegistered) {
            controlReceiverRegistered = true;
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it is not
            // exported to other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(controlReceiver, filter);
            }
        }
    }

    /**
     * Stores references to the caller's model and list without copying them, so later changes to
     * the list by the caller are seen by the slideshow. The index must be a valid position in
     * contentData for the slideshow to continue from it.
     */
    public void setPlaylist(MediaModel mediaModel, List<MediaModel> contentData, int index) {
        this.currentMedia = mediaModel;
        this.mediaList = contentData;
        this.mediaIndex = index;
    }
    /**
     * Starts polling position and duration: the first run is immediate and then one every
     * updateInterval ms, on the Timer's own background thread. Any earlier timer is cancelled
     * first, so only one poll ever runs, and notifyClient is called from that thread.
     */
    public void startUpdateTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        updateTimer = new Timer();
        // The two calls are wrapped separately, so a JSONException from the position request does
        // not skip the duration request.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppUtils.logEvent("LG", "Updating information");
                try {
                    updatePosition();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    updateDuration();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, this.updateInterval);
    }
    /**
     * Subscribes to the device's play-state changes and turns each state into preferences, client
     * messages, notification updates and timer changes. It does nothing before a video or audio
     * launch has set mediaControl, and it returns at once for images (type 2), so slideshows get
     * no play-state handling.
     */
    public void observePlayState() throws JSONException {
        if (mediaControl != null) {
            if (currentMedia.getMedia_type() == 2) {
                return;
            }
            mediaControl.subscribePlayState(new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(MediaControl.PlayStateStatus playStateStatus) {
                    // Playing sends message 1 and starts the position poll. Paused sends message
                    // 2. Buffering sends message 13. All states other than Playing cancel the
                    // poll, so progress updates only flow while the remote reports Playing.
                    switch (playStateStatus) {
                        case Paused:
                            playing = false;
                            MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                            notifyClient(2, currentMedia);
                            updateNotification(currentMedia);
                            cancelUpdateTimer();
                            AppUtils.logEvent("playstate1234_Paused", "Paused");
                            break;
                        case Playing:
                            playing = true;
                            MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                            notifyClient(1, currentMedia);
                            updateNotification(currentMedia);
                            if(!(currentMedia.getMedia_type() == 2)) {
                                startUpdateTimer();
                            }
                            AppUtils.logEvent("playstate1234_Playing", "Playing");
                            break;
                        // Finished ends the whole session through stopCasting, as a manual stop
                        // does.
                        case Finished:
                            if(!(currentMedia.getMedia_type() == 2)) {
                                playing = false;
                                MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                                stopCasting();
                                cancelUpdateTimer();
                                AppUtils.logEvent("playstate1234_Finished", "Finished");
                            } else {
                                return;
                            }
                            break;
                        case Idle:
                            playing = false;
                            MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                            cancelUpdateTimer();
                            AppUtils.logEvent("playstate1234_Idle", "Idle");
                            break;
                        case Unknown:
                            AppUtils.logEvent("playstate1234_Unknown", "Unknown");
                            cancelUpdateTimer();
                            break;
                        // During buffering playing is false, so the notification, when it is next
                        // rebuilt, shows the play button.
                        case Buffering:
                            playing = false;
                            cancelUpdateTimer();
                            MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                            if(currentMedia.getMedia_type() != 2) {
                                notifyClient(13, currentMedia);
                            }
                            AppUtils.logEvent("playstate1234_Buffering", "Buffering");
                            break;
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {}
            });
        }
    }

    /**
     * The slideshow position, which autoPlayRunnable may have moved since setPlaylist.
     */
    public int getMediaIndex() { return this.mediaIndex; }
    /**
     * Asks the device for the media length and sends it as message 16. A failed request sends
     * message 6 with the error. It is skipped when no launch has set mediaControl or when the
     * device lacks the duration capability.
     */
    public void updateDuration() throws JSONException {
        if (mediaControl != null) {
            if (device.hasCapability("MediaControl.Duration")) {
                mediaControl.getDuration(new MediaControl.DurationListener() {
                    @Override
                    public void onSuccess(Long duration) {
                        // intValue keeps only the low 32 bits of the Long the device returns.
                        notifyClient(16, duration.intValue());
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        notifyClient(6, error);
                    }
                });
            }
        }
    }
    @SuppressLint("LongLogTag")
    public String resolveMediaUrl(MediaModel media) {
        /* For local files, replace file path with working URL*/
        String url = media.getMedia_path();
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        // replace swaps every occurrence of ".ts" in the string, not only a trailing extension.
        if(url != null && url.contains(".ts")) {
            url=url.replace(".ts",".m3u8");
        }
        return NetUtils.getFileUrl(context, url);
    }

    /**
     * Each bind returns the same binder. The connectivity receiver is registered on the first bind
     * only, because receiverRegistered stays true until onDestroy.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("net_connectivity_local_check");
        if (!receiverRegistered) {
            receiverRegistered = true;
            LocalBroadcastManager.getInstance(context).registerReceiver(connectivityReceiver, filter);
        }
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context rather than the service itself. Receiver registration,
        // resources and PendingIntents all go through it.
        context = MyApplication.Companion.getAppContext();
        AppUtils.logEvent("device123422_"+TAG, "onCreate");
        AppUtils.logEvent("device123422_mTv", String.valueOf(device));
        AppUtils.logEvent("device123422_mediaPlayer", String.valueOf(mediaPlayer));
        controlReceiver = new MediaControlReceiver(context, ConnectionService.this);
        // Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate. The device check starts one second after creation.
        deviceCheckHandler = new Handler();
        deviceCheckHandler.postDelayed(deviceCheckRunnable, 1000L);
        // The network watch: NetJobService starts NetworkService, whose reports reach
        // connectivityReceiver.
        AppUtils.scheduleNetJob(context);
    }
    /**
     * Tears down what the service registered or started: both receivers, all notifications, the
     * device check loop and the position poll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logEvent("service12345_onServiceDestroy", "onDestroy");
        try {
            // The unregister calls share one try block, so if the first throws, the connectivity
            // receiver is not unregistered.
            if (controlReceiverRegistered)
                context.unregisterReceiver(controlReceiver);
            if (receiverRegistered) {
                receiverRegistered = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {e.printStackTrace();}
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (deviceCheckHandler != null)
            deviceCheckHandler.removeCallbacks(deviceCheckRunnable);
        cancelUpdateTimer();
    }
    /**
     * Returns the same list reference that setPlaylist stored.
     */
    public List<MediaModel> getMediaList() {
        return this.mediaList;
    }

    public MediaModel getCurrentMedia() {
        return this.currentMedia;
    }
    public Messenger getServiceMessenger() {
        return this.serviceMessenger;
    }
    /**
     * Sends a one-way code to the bound client, with an optional payload under the Bundle key
     * "extra". The payload must implement Serializable, or the cast throws ClassCastException. A
     * null object sends the bare code.
     */
    public void notifyClient(int msg, Object object) {
        Message msgObj = Message.obtain(null, msg);
        if (object != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra", (Serializable) object);
            msgObj.setData(bundle);
        }
        // When no client Messenger is attached, the message is built and dropped. A
        // RemoteException from a dead client is logged, not rethrown.
        if (clientMessenger != null) {
            try {
                clientMessenger.send(msgObj);
            } catch (RemoteException e) {
                AppUtils.logEvent("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }
    /**
     * Everything here is skipped when no device is attached. The remote media (an image too) is
     * closed when a session exists, and the session is cleared only when the close succeeds.
     */
    public void stopCasting() {
        Log.e(TAG, "onStopClick: ");
        if (device != null) {
            if (launchSession != null) {
                // The close is asynchronous: the rest of the stop sequence runs without waiting
                // for it, and launchSession stays set if the close fails.
                mediaPlayer.closeMedia(launchSession, new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        launchSession = null;
                    }
                });
            }
            cancelUpdateTimer();
            // A lost network is told to the client as message 18 (the device-lost dialog) instead.
            if (!networkLost) {
                notifyClient(3, null);
            }
            playing = false;
            MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
            MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(false);

            // stopAutoPlay rebuilds the notification, so it runs before the notification goes
            if (autoPlayHandler != null)
                stopAutoPlay();

            // Passing true removes the ongoing notification that updateNotification attached with
            // startForeground.
            stopForeground(true);

            // stopSelf only ends the service once no client is still bound to it.
            ConnectionService.this.stopSelf();
        }
    }
    /**
     * Asks the device for the playback position and sends it as message 17. It needs a launched
     * mediaControl, an attached device and the position capability, and failures are ignored, so a
     * failed poll simply sends nothing.
     */
    public void updatePosition() throws JSONException {
        if (mediaControl != null && device != null) if (device.hasCapability("MediaControl.Position")) {
            mediaControl.getPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long position) { notifyClient(17, position.intValue()); }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }
    }

    /**
     * Rebuilds the cast notification for the given media and posts it through startForeground. A
     * null media returns before anything is shown or registered.
     */
    @SuppressLint({"NewApi", "CheckResult"})
    public void updateNotification(MediaModel media) {
        if (media == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        // notificationManager is only assigned here, so the cancelAll calls elsewhere are skipped
        // until a notification has been built once.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews customBigView = new RemoteViews(context.getPackageName(), R.layout.layout_small_notification);

        Bitmap mediaThumb;
        // A null or empty thumbnail falls back to the app icon. Otherwise a video (type 1) gets a
        // frame taken from its media path, and other types decode the thumbnail file. Either
        // decode can return null if the file cannot be read.
        if (media.getMedia_thumb() == null || media.getMedia_thumb().equalsIgnoreCase("")) {
            AppUtils.logEvent("device123422_ConnectionService123","elseeeee");
            mediaThumb = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_splash_icon);
        } else {
            if (media.getMedia_type() == 1)
            mediaThumb = ThumbnailUtils.createVideoThumbnail(media.getMedia_path(), MediaStore.Video.Thumbnails.MINI_KIND);
            else mediaThumb = BitmapFactory.decodeFile(media.getMedia_thumb());
        }
        customBigView.setImageViewBitmap(R.id.notification_image, mediaThumb);
        customBigView.setTextViewText(R.id.notification_main_text, media.getMedia_name());
        // Example: a device named "Living Room" gives "Casting to Living Room". With no device or
        // no friendly name the text is just "Casting".
        customBigView.setTextViewText(R.id.notification_sub_text, (device != null && device.getFriendlyName() != null)
                ? "Casting to " + device.getFriendlyName() : "Casting");

        // The receiver is unregistered first so that setNotificationButtons can register it again
        // without creating a second registration.
        if (controlReceiverRegistered) {
            controlReceiverRegistered = false;
            context.unregisterReceiver(controlReceiver);
        }
        setNotificationButtons(customBigView);
        // While playing, only the pause button is shown. Otherwise only the play button is shown,
        // so a tap always sends the opposite action.
        if (playing) {
            customBigView.setViewVisibility(R.id.notification_btn_play, View.GONE);
            customBigView.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
        } else {
            customBigView.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);
            customBigView.setViewVisibility(R.id.notification_btn_pause, View.GONE);
        }

        // Images (type 2) hide the whole play and pause area, leaving only stop.
        if (media.getMedia_type() == 2) {
            customBigView.setViewVisibility(R.id.si_play_pause_layout, View.GONE);
        } else {
            customBigView.setViewVisibility(R.id.si_play_pause_layout, View.VISIBLE);
        }

        Intent activityIntent = new Intent(context, DashboardActivity.class);
        PendingIntent pending;
        // From API 31 a PendingIntent must state its mutability. This one is declared mutable, and
        // on older versions no flag is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.e(TAG, "newNotification if....: " );
            pending = PendingIntent.getActivity(
                    context, 0, activityIntent, PendingIntent.FLAG_MUTABLE
            );
        } else {
            pending = PendingIntent.getActivity(
                    context, 0, activityIntent, 0
            );
        }

        // On Android O and later, a notification without a channel is not shown, so the channel is
        // created before posting. Creating it again with the same ID leaves the existing channel
        // unchanged.
        final String channelID = "com.example.me.10001",
                channelName = "Cast Notification";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_splash_icon);
        builder.setAutoCancel(false)
                .setCustomContentView(customBigView)
                .setContentIntent(pending);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            builder.setChannelId(channelID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();

        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while casting.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The ID is always 1, so each call replaces the previous cast notification instead of
        // adding another.
        startForeground(1, notification);
    }

    /**
     * Safe to call repeatedly: it returns if no poll is running and nulls the field, so
     * startUpdateTimer sees a clean state.
     */
    private void cancelUpdateTimer() {
        if (updateTimer == null)
            return;
        updateTimer.cancel();
        updateTimer = null;
    }
    /**
     * After a successful fast-forward it also calls play(), which sends message 1, before sending
     * message 4. Failures send message 6 with the error text.
     */
    public void fastForward() {
        if (mediaControl != null) {
            try {
                mediaControl.fastForward(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        notifyClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        play();
                        notifyClient(4, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives clients in the same process a direct reference to the service, alongside the Messenger
     * path.
     */
    public class LocalBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }
    /**
     * Starts the image slideshow: marks autoplay and playing in the preferences, shows the
     * notification, then schedules the first step after the configured number of seconds and sends
     * message 9. Each call creates a new Handler, so its Handler() also binds to the caller's
     * thread.
     */
    public void startAutoPlay() {
        AppUtils.logEvent("current53445_onImageAutoPlayStart","onImageAutoPlayStart");
        AppUtils.logEvent("current53445_AUTOPLAY_TIME",String.valueOf(autoPlayDelay));
        playing = true;
        MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(playing);
        MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
        updateNotification(currentMedia);
        autoPlayHandler = new Handler();
        autoPlayDelay = MyApplication.Companion.getInstance().getPreferences().getImageSlideShowDuration();
        AppUtils.logEvent("current53445_AUTOPLAY_TIME111",String.valueOf(autoPlayDelay));
        autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayDelay * 1000);
        notifyClient(9, null);
    }

    /**
     * Stops the slideshow and sends message 10. Because it rebuilds the notification with playing
     * false, the play button reappears.
     */
    public void stopAutoPlay() {
        playing = false;
        MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(playing);
        MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
        updateNotification(currentMedia);
        notifyClient(10, null);
        // Only the pending step is removed, and mediaIndex stays where it was, so a later
        // startAutoPlay continues from the next item.
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }

    /**
     * Pauses the remote media. Only the success callback clears playing, sends message 2 and
     * rebuilds the notification, so a failed pause leaves the state unchanged and sends message 6.
     */
    public void pause() {
        if (mediaControl != null) {
            try {
                mediaControl.pause(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        notifyClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        playing = false;
                        MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                        notifyClient(2, null);
                        updateNotification(currentMedia);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes the remote media. On success it sets playing, sends message 1 and redraws the
     * notification. On failure it sends message 6 with the error text.
     */
    public void play() {
        if (mediaControl != null) {
            try {
                mediaControl.play(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        notifyClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        playing = true;
                        MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                        notifyClient(1, null);
                        updateNotification(currentMedia);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * After a successful rewind it clears playing and then calls play(), which sets playing back
     * to true once the device confirms, before sending message 5.
     */
    public void rewind() {
        if (mediaControl != null) {
            try {
                mediaControl.rewind(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        notifyClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        playing = false;
                        MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                        play();
                        notifyClient(5, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Seeks to the given position and sends message 15 on success or message 6 on failure. Both
     * outcomes restart the position poll, so it runs again even if it had been cancelled.
     */
    public void seek(long position) throws JSONException {
        if (mediaControl != null) {
            mediaControl.seek(position, new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    notifyClient(6, null);
                    startUpdateTimer();
                }

                @Override
                public void onSuccess(Object object) {
                    notifyClient(15, null);
                    startUpdateTimer();
                }
            });
        }
    }

    /**
     * Casts one media item to the attached device and becomes the current item even when nothing
     * is cast. The media type chooses video, image or audio, and a missing capability sends
     * message 8 with a fixed text. With no device, or an unknown type, it returns without telling
     * the client.
     */
    public void playCast(MediaModel currentMedia) throws JSONException, UnsupportedEncodingException {
        String mediaPath;
        // Web content is sent with its own path. Everything else goes through resolveMediaUrl
        // first.
        if (Objects.equals(currentMedia.getContentType(), "WebContent")) {
            mediaPath = currentMedia.getMedia_path();
        } else {
            mediaPath = resolveMediaUrl(currentMedia);
        }
        AppUtils.logEvent(TAG, "playCast: " + mediaPath);
        AppUtils.logEvent("device123422_", mediaPath);
        AppUtils.logEvent("device123422_type", String.valueOf(currentMedia.getMedia_type()));

        this.currentMedia = currentMedia;
        if (device != null) {
            // media types: 1 video, 2 image, 3 audio
            if (currentMedia.getMedia_type() == 1) {
                AppUtils.logEvent(TAG, "playCast: " + this.currentMedia.getMedia_type());
                // Starting a video or audio item stops any running slideshow, so the slideshow
                // cannot replace it with the next image.
                if (autoPlayHandler != null) {
                    MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(false);
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }
                if (device.hasCapability("MediaPlayer.Play.Video")) {
                    playVideo(mediaPath, currentMedia);
                    return;
                }
            } else if (this.currentMedia.getMedia_type() == 2) {
                if (device.hasCapability("MediaPlayer.Display.Image")) {
                    displayImage(mediaPath, currentMedia);
                    // The cast notification is cleared right away for images. displayImage clears
                    // it again once the launch succeeds.
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                    return;
                }
            } else if (this.currentMedia.getMedia_type() == 3) {
                if (autoPlayHandler != null) {
                    MyApplication.Companion.getInstance().getPreferences().setAutoplayOn(false);
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }
                if (device.hasCapability("MediaPlayer.Play.Audio")) {
                    playAudio(mediaPath, currentMedia);
                    return;
                }
            } else {
                return;
            }
            // Reached only when the chosen type's capability check failed, because each successful
            // branch returns.
            notifyClient(8, "Your Device is not compatible with this feature");
        }
    }

    private void playAudio(String mediaPath, final MediaModel currentMedia) {
        final MediaInfo mediaInfo = new MediaInfo.Builder(mediaPath, "audio/*")
                .setTitle(currentMedia.getMedia_name())
                .build();

        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                notifyClient(7, currentMedia);
                playing = true;
                MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                updateNotification(currentMedia);
                startUpdateTimer();
            }

            @Override
            public void onError(ServiceCommandError error) {
                AppUtils.logEvent("test12341231_error",String.valueOf(error));
                // A failed launch sends message 8 with the error text and clears any cast
                // notification.
                notifyClient(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });

    }

    private void playVideo(String mediaPath, final MediaModel currentMedia) {
        final MediaInfo mediaInfo = new MediaInfo.Builder(mediaPath, "video/*")
                .setTitle(currentMedia.getMedia_name())
                .build();

        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                notifyClient(7, currentMedia);
                playing = true;
                MyApplication.Companion.getInstance().getPreferences().setMediaPlaying(playing);
                updateNotification(currentMedia);

                startUpdateTimer();
            }

            @Override
            public void onError(ServiceCommandError error) {
                AppUtils.logEvent("test12341231_error",String.valueOf(error));
                notifyClient(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });

    }

    private void displayImage(String mediaPath, final MediaModel currentMedia) {
        final MediaInfo mediaInfo = new MediaInfo.Builder(mediaPath, "image/*")
                .setTitle(currentMedia.getMedia_name())
                .build();

        mediaPlayer.displayImage(mediaInfo, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;

                notifyClient(7, currentMedia);
                // The playing flag is read back from the preferences rather than set, so a running
                // slideshow keeps its play state.
                playing = MyApplication.Companion.getInstance().getPreferences().isMediaPlaying();
                updateNotification(currentMedia);

                // Although updateNotification has just posted a notification, all notifications
                // are cancelled right after it.
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                AppUtils.logEvent("TAG", "onError: " + error.getMessage());
                notifyClient(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Maps client codes to service actions: 1 play, 2 pause, 3 stop, 4 fast-forward, 5 rewind, 7
     * cast the current item, 9 and 10 start and stop the slideshow, 12 observe the play state, 15
     * seek. Other codes go to the base Handler.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // message codes sent by the bound client
            switch (msg.what) {
                case 1:
                    play();
                    break;
                case 2:
                    pause();
                    break;
                case 15:
                    // The seek target arrives as an int under the key "model". It is 0 when the
                    // key is missing and is widened to long for seek.
                    int progress = msg.getData().getInt("model");
                    try {
                        seek(progress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    stopCasting();
                    break;
                case 5:
                    rewind();
                    break;
                case 4:
                    fastForward();
                    break;
                case 9:
                    startAutoPlay();
                    break;
                case 10:
                    stopAutoPlay();
                    break;
                case 12:
                    try {
                        observePlayState();
                    } catch (JSONException e) {
                        AppUtils.logEvent(TAG, "handleMessage: " + e.getMessage());
                        e.printStackTrace();
                    }

                    break;

                // Casts whatever currentMedia holds, normally the item stored by setPlaylist.
                case 7:
                    AppUtils.logEvent("test12341231_playclicked11", "MSG_ON_MEDIA_BEGIN");
                    AppUtils.logEvent("mediaModel1234_playclicked", String.valueOf(currentMedia));
                    try {
                        playCast(currentMedia);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
