/*
 * Lists the device's videos by folder and sends a chosen one to a connected cast device. Every
 * load runs as a MediaLoadTask over queryMedia: an empty bucket id yields one entry per folder,
 * which showMedia puts in the album list before starting a second load for the first folder's
 * videos, shown in the video grid. Tapping a folder starts another load for that bucket, and
 * tapping a video checks Wi-Fi and the device link before opening the player. The mediaList and
 * loadTask fields are shared by all loads, and only the load started last may write its result.
 * Most user actions first show an interstitial ad and continue only when it is dismissed.
 */
package app.media.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.activity.MediaActivityNew;
import com.nortenor.screenshare.webvideo.activity.VideoPlayerActivity;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppUtils;
import com.nortenor.screenshare.webvideo.utils.AsyncTaskCoroutine;
import com.nortenor.screenshare.webvideo.utils.DialogHelper;

import adapters.VideoAdapter;
import listeners.AudioViewListener;

import java.util.ArrayList;

/**
 * Registers itself with the host as its MediaControlListener in onAttach and onResume, which is
 * how list or grid choices reach onGridSelected and onListSelected.
 */
public class VideoFragment extends Fragment implements MediaActivityNew.MediaControlListener {
    private MediaActivityNew activity;
    AudioViewListener callback;
    private DialogHelper dialogHelper;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    /**
     * The load started last; an earlier one still running when it starts drops its result.
     */
    private MediaLoadTask loadTask;
    String logTag = "VideoFragment";
    LinearLayout noMediaLayout;
    FrameLayout adsContainer;
    VideoAdapter mediaAdapter;
    RecyclerView recyclerView, albumRecycler;
    TextView noMediaText;
    /**
     * 7 shows the folder list and 1 shows one folder's videos, the same numbers queryMedia gives
     * its folder and video entries as media types; it starts at 7 because the first load lists
     * folders.
     */
    private int displayMode = 7;
    private int currentPosition = 0;

    public VideoFragment() {
    }

    /**
     * The preference to keep videos on the TV is set before any check, so it is set even when no
     * device is linked; the player starts only when a device object exists or casting is on, and
     * gets the tapped position as an extra.
     */
    private void playVideo(int position) {
        MyApplication.Companion.getInstance().getPreferences().setVideoAlwaysInTv(true);
        if (AppConfig.connectedDevice != null || AppConfig.isCasting) {
            Intent videoIntent = new Intent(activity, VideoPlayerActivity.class);
            videoIntent.putExtra("position", position);
            videoIntent.putExtra("media_type", "video");
            videoIntent.putExtra("remoteorlocal", true);
            startActivity(videoIntent);
        }
    }

    @Override
    public void onGridSelected() {
        AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
            @Override
            public void onDismissed() {
                // mediaList is null only before onCreateView; while a load runs it is the empty
                // list from onPreExecute, and showMedia then hides both lists until that load
                // posts its result.
                if (mediaList == null) {
                    return;
                }
                // videoViewMode is set before showMedia so the new adapter and the layout
                // choice both get 102, which gives two columns.
                AppConfig.videoViewMode = 102;
                if (callback != null) {
                    callback.onViewModeChanged(102);
                }
                showMedia(mediaList, 1, AppConfig.videoViewMode);
            }


        });
    }

    /**
     * Same steps as onGridSelected but with 101, which showMedia lays out as a single column.
     */
    @Override
    public void onListSelected() {
        AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
            @Override
            public void onDismissed() {
                if (mediaList == null) {
                    return;
                }
                AppConfig.videoViewMode = 101;
                if (callback != null) {
                    callback.onViewModeChanged(101);
                }
                showMedia(mediaList, 1, AppConfig.videoViewMode);
            }


        });


    }

    /**
     * Runs queryMedia for one bucket id off the main thread and shows the result; the id it keeps
     * also decides in onPostExecute whether the result is a folder list or one folder's videos.
     */
    @SuppressLint("StaticFieldLeak")
    class MediaLoadTask extends AsyncTaskCoroutine<Void, Integer> {
        private String bucketId;
        // This task's own result, so a load running at the same time cannot swap it.
        private ArrayList<MediaModel> loaded;

        MediaLoadTask(String bucketId) {
            this.bucketId = bucketId;
        }

        /**
         * mediaList is emptied here, so until onPostExecute the grid and list toggles see an empty
         * list, and claiming loadTask makes any older task still querying drop its result.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mediaList = new ArrayList<>();
            loadTask = this;
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // The task keeps its own list; onPostExecute puts it in the field.
            loaded = queryMedia(bucketId);
            return -1;
        }


        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A load started after this one, such as a tapped folder's, shows its own result.
            if (loadTask != this) {
                return;
            }
            mediaList = loaded;
            // A non-empty result also becomes AppConfig's history and media lists. The bucket id
            // then picks the view: a folder's videos (mode 1, header shown) or the folder list
            // (mode 7, header hidden). For example, new MediaLoadTask("") lands in mode 7, whose
            // showMedia starts a load with the first folder's id, and that load lands in mode 1.
            if (mediaList.size() > 0) {
                if (callback != null) {
                    callback.setProgressVisible(false);
                }
                AppConfig.mediaHistory = mediaList;
                AppConfig.mediaList = mediaList;
                albumRecycler.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                    AppUtils.logEvent("service123_", String.valueOf(AppConfig.currentMedia));
                    displayMode = 1;

                    if (callback != null) {
                        callback.setHeaderVisible(true);
                    }
                    showMedia(mediaList, displayMode, AppConfig.videoViewMode);
                } else {
                    displayMode = 7;
                    if (callback != null) {
                        callback.setHeaderVisible(false);
                    }

                    showMedia(mediaList, 7, AppConfig.videoViewMode);
                }


            } else {
                // An empty result hides both lists, the album list included even when only a
                // tapped folder came back empty, and shows the no-video text; any exception from
                // these view calls is printed and ignored.
                try {
                    if (callback != null) {
                        callback.setHeaderVisible(false);
                        callback.setProgressVisible(false);
                    }
                    albumRecycler.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);
                    noMediaText.setText(activity.getResources().getString(R.string.str_no_video_found));

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

        }
    }


    // An empty bucket id lists the video folders; otherwise the videos of that bucket (or of all with "ALL").
    public ArrayList<MediaModel> queryMedia(String requestedBucketId) {

        ArrayList<MediaModel> mediaEntries = new ArrayList<>();
        Cursor cursor;

        MediaModel entry;
        int folderCount;
        ContentResolver contentResolver = activity.getContentResolver();
        final String orderBy = MediaStore.Video.Media.DATE_ADDED;
        Uri galleryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;


        ArrayList<String> seenBucketIds = new ArrayList<>();

        // Every video row is read, newest first by date added, with no selection; the bucket
        // filter is applied per row below, so folder mode and video mode both scan the whole
        // table.
        cursor = contentResolver.query(galleryUri, null, null, null, orderBy + " DESC");
        try {
            if (cursor != null) {
                // pos counts only the videos added in video mode, so it equals each video entry's
                // index in the returned list.
                int pos = 0;
                while (cursor.moveToNext()) {
                    int bucketIdColumn = cursor.getColumnIndex("bucket_id");
                    int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    int folderNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    int displayNameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                    int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                    int columnIndexThumb = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                    int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);


                    String bucketId = cursor.getString(bucketIdColumn);
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(displayNameColumn);

                    String folderName;
                    AppUtils.logEvent(logTag, "getVideosOrDir: " + folderNameColumn);
                    folderName = cursor.getString(folderNameColumn);
                    String filePath = cursor.getString(pathColumn);
                    String thumbsDataPath = cursor.getString(columnIndexThumb);
                    String date = cursor.getString(dateColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);
                    String videoDuration = cursor.getString(durationColumn);
                    String sizeOfVideo = cursor.getString(sizeColumn);
                    String width = cursor.getString(widthColumn);
                    String height = cursor.getString(heightColumn);

                    // Folder mode: the first row seen for each bucket adds one entry, and since
                    // rows come newest first its path and thumbnail are that folder's newest
                    // video. For example, rows from buckets A, B, A give two entries, A then B.
                    if ((requestedBucketId == null || requestedBucketId.isEmpty()) && !seenBucketIds.contains(bucketId)) {
                        seenBucketIds.add(bucketId);
                        // The file count is a separate query for each folder, so folder mode runs
                        // one extra query per distinct bucket.
                        folderCount = AppUtils.queryCount(activity, galleryUri, "bucket_id =?", bucketId);
                        entry = new MediaModel();
                        entry.setMedia_type(7);
                        entry.setMedia_folder_name(folderName);
                        entry.setBucket_id(String.valueOf(bucketId));
                        entry.setMedia_path(filePath);
                        entry.setMedia_thumb(String.valueOf(thumbsDataPath));
                        entry.setNumber_of_files(String.valueOf(folderCount));
                        mediaEntries.add(entry);
                    }

                    // Video mode: rows of the requested bucket, or every row when the id is ALL in
                    // any letter case. The two branches need opposite emptiness of the id, so one
                    // call never mixes folder and video entries.
                    if (requestedBucketId != null && !requestedBucketId.isEmpty() && (requestedBucketId.equals(bucketId) || requestedBucketId.equalsIgnoreCase("ALL"))) {

                        if (AppConfig.currentMedia != null) {
                            filePath.equalsIgnoreCase(AppConfig.currentMedia.getMedia_path());
                        }
                        AppUtils.logEvent("convertMili123_str", pos + "  :  " + width + "*" + height);
                        entry = new MediaModel();
                        entry.setMedia_type(1);
                        entry.setCurrent_position(pos);
                        entry.setMedia_name(displayName);
                        entry.setMedia_folder_name(folderName);
                        entry.setMedia_path(filePath);
                        entry.setMedia_thumb(String.valueOf(thumbsDataPath));
                        entry.setMedia_id(String.valueOf(id));
                        entry.setMedia_mime_type(mimeType);
                        // The raw duration is parsed as a long before formatting; a missing value,
                        // or the text null, becomes 00:00.
                        if (videoDuration != null && !videoDuration.equalsIgnoreCase("null")) {
                            videoDuration = AppUtils.formatElapsed(Long.parseLong(videoDuration));
                            entry.setMedia_duration(videoDuration);
                        } else {
                            entry.setMedia_duration("00:00");
                        }
                        // Size gets the same null handling, and its fallback is also the text
                        // 00:00.
                        if (sizeOfVideo != null && !sizeOfVideo.equalsIgnoreCase("null")) {
                            entry.setMedia_size(AppUtils.formatSize(Long.parseLong(sizeOfVideo)));
                        } else {
                            entry.setMedia_size("00:00");
                        }
                        entry.setDate(date);
                        mediaEntries.add(entry);
                        pos++;

                    }

                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing column from getColumnIndexOrThrow or a non-numeric
            // duration or size, ends the scan; the entries added before it are still returned.
            AppUtils.logEvent("bucket1234_eeeeeeeee", String.valueOf(e));
        } finally {
            // The cursor is closed on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return mediaEntries;
    }

    /**
     * Each video tap shows an interstitial first, and only its dismissal goes on to the Wi-Fi and
     * device checks.
     */
    VideoAdapter.OnVideoSelectListener videoClickListener = new VideoAdapter.OnVideoSelectListener() {
        @Override
        public void onVideoSelected(int position, MediaModel currentVideo) {
            AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    // Wi-Fi is checked first, then the device: it must exist and be connected, or
                    // casting must be on. Without a device link the dialog offers a device search
                    // through the callback and cancel does nothing; without Wi-Fi the dialog
                    // offers the system Wi-Fi settings.
                    if (AppUtils.isWifiConnected(activity)) {
                        if (AppConfig.connectedDevice != null && (AppConfig.connectedDevice.isConnected() || AppConfig.isCasting)) {


                            playVideo(position);


                        } else {
                            dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.ConnectionListener() {
                                @Override
                                public void onSearchDevice(Dialog dialog) {
                                    if (callback != null) {
                                        callback.onOpenDevices();
                                    }

                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                }
                            });
                        }

                    } else {
                        dialogHelper.showWifiDisconnectedDialog(activity, new DialogHelper.SettingsListener() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                AppUtils.openWifiSettings(activity);
                            }
                        });
                    }
                }


            });
        }
    };
    /**
     * Tapping a folder entry in the album list loads that bucket's videos once the interstitial is
     * dismissed.
     */
    VideoAdapter.OnVideoClickListener folderClickListener = new VideoAdapter.OnVideoClickListener() {

        @Override
        public void onAlbumClicked(int position, MediaModel currentVideo) {
            AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {

                    // The title changes only for a real folder name; a null, empty or null-text
                    // name leaves the previous title in place.
                    if (currentVideo.getMedia_folder_name() != null && !currentVideo.getMedia_folder_name().isEmpty() && !currentVideo.getMedia_folder_name().equalsIgnoreCase("") && !currentVideo.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (callback != null) {
                            callback.onTitleChanged("" + currentVideo.getMedia_folder_name());
                        }
                    }


                    AppUtils.logEvent(logTag, "bucket_listener: " + currentVideo.getBucket_id());
                    if (callback != null) {
                        callback.setProgressVisible(true);
                    }
                    // The new task becomes loadTask when it starts, so a load still running, such
                    // as the first-folder load from showMedia, drops its result in favor of this
                    // folder.
                    new MediaLoadTask(currentVideo.getBucket_id()).execute();
                }


            });


        }
    };

    /**
     * Binds a list for a display mode and stores the mode. Mode 7 fills albumRecycler with folder
     * entries, mode 1 fills recyclerView with videos, and any other mode only makes both lists
     * visible. A null or empty list hides both lists but leaves noMediaLayout as it is.
     */
    @SuppressLint("LongLogTag")
    public void showMedia(ArrayList<MediaModel> mediaList, int displayMode, int videoViewMode) {
        this.displayMode = displayMode;

        if (mediaList != null && !mediaList.isEmpty()) {
            albumRecycler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (displayMode == 7) {
                AppConfig.lastDisplayMode = 7;
                albumRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                mediaAdapter = new VideoAdapter(activity, mediaList, 7, videoViewMode);
                mediaAdapter.setAlbumListener(folderClickListener);
                albumRecycler.setAdapter(mediaAdapter);
                // Mode 7 also loads the first folder's videos, so the video grid is filled without
                // a tap; this task replaces mediaList and loadTask, and its result comes back
                // through onPostExecute as mode 1.
                new MediaLoadTask(mediaList.get(0).getBucket_id()).execute();

            } else if (displayMode == 1) {
                AppConfig.lastDisplayMode = 1;
                // 102 shows the videos in two columns, otherwise in one
                if (videoViewMode == 102) {

                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                }

                mediaAdapter = new VideoAdapter(activity, mediaList, 1, videoViewMode);
                mediaAdapter.setVideoListener(videoClickListener);
                recyclerView.setAdapter(mediaAdapter);


            }
        } else {
            recyclerView.setVisibility(View.GONE);
            albumRecycler.setVisibility(View.GONE);

        }
    }


    public void setCallback(AudioViewListener callback) {
        this.callback = callback;
    }


    /**
     * The host must be a MediaActivityNew or the cast throws; the fragment becomes its control
     * listener, uses it as the callback, and sets its view mode buttons from the stored
     * videoViewMode.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MediaActivityNew) context;
        activity.setControlListener(this);
        setCallback(activity);
        this.activity.updateViewModeButtons(AppConfig.videoViewMode);
        AppUtils.logEvent(logTag, "onAttach: " + context.getClass().getSimpleName());
        // The app-wide media list is reset to an empty list each time the fragment attaches, until
        // a load stores a new one.
        AppConfig.mediaList = null;
        AppConfig.mediaList = new ArrayList<>();
    }

    /**
     * Binds the views and creates dialogHelper, which the click listeners use, then starts the
     * first load, a folder list, only after the opening interstitial is dismissed, so both lists
     * stay empty until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        mediaList = new ArrayList<>();
        dialogHelper = new DialogHelper(activity);
        albumRecycler = view.findViewById(R.id.recyclerVideoAlbum);
        recyclerView = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);

        AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
            @Override
            public void onDismissed() {
                displayMode = 7;
                if (callback != null) {
                    callback.setProgressVisible(true);
                }

                new MediaLoadTask("").execute();
            }


        });

        return view;
    }


    /**
     * Closes any connection or Wi-Fi dialog still open when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogHelper != null) {
            dialogHelper.dismissDialog();
        }
    }


    /**
     * Registers again as control listener and callback target on every resume, so list or grid
     * choices from the host reach this fragment after it comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.setControlListener(this);
        setCallback(activity);
    }
}
