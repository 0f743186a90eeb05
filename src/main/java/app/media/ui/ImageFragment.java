/*
 * Shows the device's images in two steps: a list of albums built from the media store, then the
 * images of a chosen album. Loads run in ImageLoadTask, whose doInBackground calls loadImages and
 * whose onPostExecute hands the list to showImages. Album mode (5) fills albumRecycler and at once
 * starts a load for the first album, and image mode (2) fills imageRecycler. The field loadTask
 * marks the newest load so that an older one drops its result, and mediaList holds the last loaded
 * list, which the grid and list buttons redraw. The hosting MediaActivityNew supplies both the
 * control callbacks and the AudioViewListener, and most taps wait for an interstitial to close
 * before acting.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MediaAdapter;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.activity.ImageActivity;
import com.nortenor.screenshare.webvideo.activity.MediaActivityNew;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppUtils;
import com.nortenor.screenshare.webvideo.utils.AsyncTaskCoroutine;
import com.nortenor.screenshare.webvideo.utils.DialogHelper;
import listeners.AudioViewListener;

import java.util.ArrayList;

public class ImageFragment extends Fragment implements MediaActivityNew.MediaControlListener {

    /**
     * Set in onAttach by casting the context; onAttach runs before onCreateView, so it is set by
     * the time views, dialogs and queries use it.
     */
    MediaActivityNew activity;
    /**
     * The host activity itself, registered in onAttach and again in onResume; every use here is
     * null-checked.
     */
    AudioViewListener callback;
    RecyclerView albumRecycler, imageRecycler;
    FrameLayout adsContainer;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    DialogHelper dialogHelper;
    MediaAdapter adapter;
    String TAG = "ImageFragment";

    /**
     * Last mode handed to showImages: 5 for the album list, 2 for one album's images.
     */
    private int displayMode = 5;

    String folderName = "";
    boolean isAlbumView = false;
    private int requestFlag = 0;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    /**
     * The load started last; an earlier one still running when it starts drops its result.
     */
    private ImageLoadTask loadTask;
    /**
     * Layout for image mode: 101 is one column, 102 two columns; it starts at 101, matching the
     * button state onAttach sets.
     */
    private int viewMode = 101;

    /**
     * After the interstitial closes, Wi-Fi is checked first, then a device that is connected or
     * casting; only when both hold does openImage run, otherwise the matching dialog appears.
     */
    MediaAdapter.OnMediaSelectListener onMediaClickListener = new MediaAdapter.OnMediaSelectListener() {
        @Override
        public void onMediaSelected(int position, MediaModel item) {
            AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    if (AppUtils.isWifiConnected(activity)) {
                        if (AppConfig.connectedDevice != null && (AppConfig.connectedDevice.isConnected() || AppConfig.isCasting)) {
                            openImage(position);
                        } else {
                            // Without a usable device the dialog lets the user ask the activity,
                            // through onOpenDevices, to show device search; cancelling does
                            // nothing.
                            dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.ConnectionListener() {
                                @Override
                                public void onSearchDevice(Dialog dialog) {
                                    if (callback != null) {
                                        callback.onOpenDevices();
                                    }
                                }

                                @Override
                                public void onCancel(@NonNull Dialog dialog) {
                                }
                            });
                        }
                    } else {
                        dialogHelper.showWifiDisconnectedDialog(activity, new DialogHelper.SettingsListener() {
                            @Override
                            public void onGoToSettings(@NonNull Dialog dialog) {
                                AppUtils.openWifiSettings(activity);
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Reads every row of the external image store, newest DATE_TAKEN first, and builds one of two
     * lists. With a null or empty bucketId it returns one album entry (type 5) per distinct
     * bucket, taking path and thumbnail from that bucket's first, newest row. Otherwise it returns
     * image entries (type 2) for rows whose bucket matches, or for every row when bucketId is
     * "ALL" in any case. Example: rows in buckets A, B, A give albums [A, B]; bucketId A gives two
     * images with positions 0 and 1.
     */
    public ArrayList<MediaModel> loadImages(String bucketId) {
        ArrayList<MediaModel> list = new ArrayList<>();
        String rowBucketId = "", bucketName = "", filePath = "", fileName = "", mime_type = "", date = "-";
        int position = 0;
        ContentResolver contentResolver = activity.getContentResolver();


        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Buckets already turned into album entries, so each bucket appears once in the album
        // list.
        ArrayList<String> seenBucketIds = new ArrayList<>();

        Cursor cursor = contentResolver.query(
                uri,
                null,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
        );
        // A null cursor skips the scan and returns an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {


                    int columnIndexBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int columnIndexFilePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int columnIndexFolderName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int columnIndexFileName = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);

                    // DATA is read twice, so media_path and media_thumb carry the same file path.
                    int columnIndexImageThumb = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    rowBucketId = cursor.getString(columnIndexBucketId);
                    fileName = cursor.getString(columnIndexFileName);
                    bucketName = cursor.getString(columnIndexFolderName);
                    filePath = cursor.getString(columnIndexFilePath);
                    String thumbPath = cursor.getString(columnIndexImageThumb);

                    // date holds DATE_ADDED as text, though the sort order uses DATE_TAKEN.
                    int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                    date = cursor.getString(dateIndex);
                    // Only non-empty dates are logged; the value is stored on the entry either
                    // way.
                    if (date != null && !date.isEmpty()) {
                        AppUtils.logEvent(TAG, "getImagesOrDir: " + date);
                    }

                    mime_type = cursor.getString(mimeTypeIndex);
                    // folderName ends up as the bucket name of the last row read.
                    folderName = bucketName;

                    // one entry per album when no bucket is selected
                    if ((bucketId == null || bucketId.isEmpty()) && !seenBucketIds.contains(rowBucketId)) {
                        seenBucketIds.add(rowBucketId);
                        String query = MediaStore.Images.Media.BUCKET_ID + " = ?";
                        // The file count comes from a separate count query for each new bucket, so
                        // n albums cost n extra queries.
                        int count = AppUtils.queryCount(activity, uri, query, rowBucketId);
                        MediaModel mediaModel = new MediaModel();
                        mediaModel.setMedia_type(5);
                        mediaModel.setMedia_folder_name(bucketName);
                        // "" + rowBucketId stores a null id as the text "null".
                        mediaModel.setBucket_id("" + rowBucketId);
                        mediaModel.setMedia_path(filePath);
                        mediaModel.setMedia_thumb("" + thumbPath);
                        mediaModel.setNumber_of_files("" + count);
                        list.add(mediaModel);
                    }

                    if (bucketId != null && !bucketId.isEmpty()) {
                        // position counts only matching rows, so it restarts at 0 in each call and
                        // indexes the returned list directly.
                        if (bucketId.equals(rowBucketId) || bucketId.equalsIgnoreCase("ALL")) {
                            MediaModel mediaModel = new MediaModel();
                            if (AppConfig.currentMedia != null) {
                                filePath.equalsIgnoreCase(AppConfig.currentMedia.getMedia_path());
                            }
                            mediaModel.setMedia_type(2);
                            mediaModel.setCurrent_position(position);
                            mediaModel.setMedia_name(fileName);
                            mediaModel.setMedia_folder_name(bucketName);
                            mediaModel.setMedia_path(filePath);
                            mediaModel.setMedia_thumb("" + thumbPath);
                            mediaModel.setMedia_id("" + position);
                            mediaModel.setMedia_mime_type(mime_type);
                            mediaModel.setDate(date);
                            list.add(mediaModel);
                            position++;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the scan; the entries built so far are still returned, and
                // the finally block closes the cursor either way.
                AppUtils.logEvent("bucket1234_eeeeeeeee", "" + e);
            } finally {
                cursor.close();
            }
        }

        return list;

    }

    /**
     * Binds a loaded list to the recyclers. An empty or null list only hides both recyclers; the
     * no-media text is shown by ImageLoadTask instead. Mode 5 puts albums in a vertical list with
     * the folder listener, mode 2 puts images in a grid with the tap listener, and any other mode
     * only makes both recyclers visible.
     */
    @SuppressLint("LongLogTag")
    public void showImages(ArrayList<MediaModel> list, final int displayMode, int viewMode) {
        this.displayMode = displayMode;

        if (list == null || list.isEmpty()) {
            albumRecycler.setVisibility(View.GONE);
            imageRecycler.setVisibility(View.GONE);
        } else {
            albumRecycler.setVisibility(View.VISIBLE);
            imageRecycler.setVisibility(View.VISIBLE);
            if (displayMode == 5) {
                AppConfig.lastDisplayMode = 5;
                isAlbumView = true;
                albumRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                adapter = new MediaAdapter(activity, list, 5, viewMode);
                adapter.setAlbumListener(onFolderClickListener);
                albumRecycler.setAdapter(adapter);
                // also load the images of the first album
                ImageLoadTask imageLoadTask = new ImageLoadTask(list.get(0).getBucket_id());
                // This becomes the newest load, so its onPostExecute fills imageRecycler with that
                // album in mode 2 while the album list stays in place.
                imageLoadTask.execute();
            } else if (displayMode == 2) {
                isAlbumView = false;
                AppConfig.lastDisplayMode = 2;
                // A viewMode of 102 gives a two-column grid; any other value gives one column.
                if (viewMode == 102) {
                    imageRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
                } else {
                    imageRecycler.setLayoutManager(new GridLayoutManager(activity, 1));
                }
                adapter = new MediaAdapter(activity, list, 2, viewMode);
                adapter.setMediaListener(onMediaClickListener);
                imageRecycler.setAdapter(adapter);
            }
        }

    }


    public void setCallback(AudioViewListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (MediaActivityNew) context;
        activity.setControlListener(this);
        setCallback(activity);
        activity.updateViewModeButtons(101);
        AppUtils.logEvent(TAG, "onAttach: " + context.getClass().getSimpleName());
        // Replaces the shared list with an empty one, so nothing from an earlier screen stays in
        // it until a load here finishes.
        AppConfig.mediaList = null;
        AppConfig.mediaList = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        AppUtils.logEvent(TAG, "onCreateView: ");
        dialogHelper = new DialogHelper(activity);
        albumRecycler = view.findViewById(R.id.recyclerViewAlbum);
        imageRecycler = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);

        // The first load, of the album list, starts only after the interstitial is dismissed, so
        // the view is returned with empty recyclers and filled later by ImageLoadTask.
        AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
            @Override
            public void onDismissed() {
                displayMode = 5;
                if (callback != null) {
                    callback.setProgressVisible(true);
                }
                ImageLoadTask imageLoadTask = new ImageLoadTask("");
                imageLoadTask.execute();
            }
        });


        return view;
    }


    /**
     * After the interstitial, the title takes the album's folder name unless it is empty or the
     * literal text "null", which "" + null would give; then that album's images load, superseding
     * any load still running.
     */
    MediaAdapter.OnAlbumSelectListener onFolderClickListener = new MediaAdapter.OnAlbumSelectListener() {
        @Override
        public void onAlbumSelected(int position, MediaModel item) {
            AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
                @Override
                public void onDismissed() {
                    if (item.getMedia_folder_name() != null && !item.getMedia_folder_name().isEmpty() && !item.getMedia_folder_name().equalsIgnoreCase("") && !item.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (callback != null) {
                            callback.onTitleChanged("" + item.getMedia_folder_name());
                        }
                    }
                    if (callback != null) {
                        callback.setProgressVisible(true);
                    }
                    ImageLoadTask imageLoadTask = new ImageLoadTask(item.getBucket_id());
                    imageLoadTask.execute();
                }
            });
        }
    };

    /**
     * Checks again before launching ImageActivity, here with the looser test of a device object or
     * casting; the position passed is the image's index in the list last loaded.
     */
    private void openImage(final int pos) {
        if (AppConfig.connectedDevice != null || AppConfig.isCasting) {
            Intent intent = new Intent(activity, ImageActivity.class);
            intent.putExtra("position", pos);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", false);
            startActivity(intent);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog DialogHelper still has open once the view it belongs to is gone.
        if (dialogHelper != null) dialogHelper.dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on each resume points the activity's grid and list buttons back at
        // this fragment.
        activity.setControlListener(this);
        setCallback(activity);
    }

    @Override
    public void onGridSelected() {
        // Both view-mode handlers wait for the interstitial before redrawing, and both pass mode 2
        // to showImages whatever mediaList holds.
        AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
            @Override
            public void onDismissed() {
                if (mediaList != null) {
                    // Grid switches to the two-column grid (102) and List to the single column
                    // (101). Either way the last loaded list is redrawn in image mode.
                    viewMode = 102;
                    Log.e(TAG, "dismissAds: " + viewMode);
                    if (callback != null) {
                        callback.onViewModeChanged(viewMode);
                    }
                    showImages(mediaList, 2, viewMode);
                } else {
                    Log.e(TAG, "dismissAds..else from grip... ");
                }
            }
        });
    }

    @Override
    public void onListSelected() {
        AdsUtils.controller.showInterstitial(activity, false, new AdsUtils.AdController.AdDismissListener() {
            @Override
            public void onDismissed() {
                if (mediaList != null) {
                    viewMode = 101;
                    if (callback != null) {
                        callback.onViewModeChanged(viewMode);
                    }
                    showImages(mediaList, 2, viewMode);
                } else {
                    Log.e(TAG, "dismissAds....else from list type....");
                }

            }
        });
    }


    /**
     * One load of albums or images: onPreExecute claims loadTask and clears mediaList,
     * doInBackground runs loadImages into the task's own field, and onPostExecute applies that
     * list only if no later task has claimed loadTask.
     */
    @SuppressLint("StaticFieldLeak")
    class ImageLoadTask extends AsyncTaskCoroutine<Void, Integer> {
        private String bucketId = "";
        // This task's own result, so a load running at the same time cannot swap it.
        private ArrayList<MediaModel> loaded;

        ImageLoadTask(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // mediaList is an empty list, not null, while loading. onGridSelected and
            // onListSelected still pass their check and end up hiding both recyclers.
            mediaList = new ArrayList<>();
            // Claiming here, before the query runs, is what lets a later start, such as a tapped
            // album, make this task's onPostExecute return early.
            loadTask = this;
        }

        @Override
        public Integer doInBackground(Void... voids) {
            loaded = loadImages(bucketId);
            // The returned value is not read; the list travels through the loaded field.
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A load started after this one, such as a tapped album's, shows its own result.
            if (loadTask != this) {
                return;
            }
            mediaList = loaded;
            // An empty list, from no images or a query that failed before any row, shows the
            // no-media layout instead.
            if (mediaList.size() != 0) {
                if (callback != null) {
                    callback.setProgressVisible(false);
                }
                albumRecycler.setVisibility(View.VISIBLE);
                imageRecycler.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                // Both shared fields get the same list object as mediaList.
                AppConfig.mediaHistory = mediaList;
                AppConfig.mediaList = mediaList;
                // A null or empty bucketId means an album load, shown in mode 5; any other id,
                // "ALL" included, is shown in mode 2 with the current viewMode.
                if (bucketId == null || bucketId.equalsIgnoreCase("")) {
                    displayMode = 5;
                    if (callback != null) {
                        callback.setHeaderVisible(false);
                    }
                    showImages(mediaList, 5, viewMode);
                } else {
                    displayMode = 2;
                    if (callback != null) {
                        callback.setHeaderVisible(false);
                    }
                    showImages(mediaList, displayMode, viewMode);

                }
            } else {
                // getResources throws IllegalStateException when the fragment is no longer
                // attached; the catch keeps a late result from propagating that.
                try {
                    if (callback != null) {
                        callback.setHeaderVisible(false);
                    }
                    albumRecycler.setVisibility(View.GONE);
                    imageRecycler.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.setProgressVisible(false);
                    }
                    noMediaText.setText(getResources().getString(R.string.str_no_image_found));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
