/*
 * Loads device audio from MediaStore and shows it in a RecyclerView, either as bucket folders or
 * as playable files. After an interstitial closes, onCreateView starts AudioLoadTask with "ALL".
 * Its onPostExecute stores the result in AppConfig and passes it to displayMedia, which picks the
 * layout, adapter and click listener and then applies the saved sort. Tapping a folder reloads
 * with that bucket id, and tapping a file checks Wi‑Fi and the cast device before openPlayer
 * launches the player. The host activity sends grid/list presses here and receives progress,
 * header and title updates, while the mediaList field is the state every step reads and replaces.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.AlbumAdapter;
import listeners.AudioViewListener;

/**
 * Lists device audio from MediaStore. Media type 6 entries are folders and type 3 entries are
 * files. The host activity drives the view mode through onGridSelected and onListSelected.
 */
public class AudioFragment extends Fragment implements MediaActivityNew.MediaControlListener {
    /**
     * Rebuilt on every displayMedia call with a non-empty list, so sortMedia notifies whichever
     * adapter is current; null until the first non-empty list is shown.
     */
    AlbumAdapter adapter;
    RecyclerView recyclerView;
    FrameLayout adsContainer;
    LinearLayout linearNoMedia;
    TextView txtNotMediaFound;
    /**
     * Set from onAttach to the host activity; every call on it below is null-checked.
     */
    AudioViewListener listener;
    /**
     * Cast in onAttach, so the host must be a MediaActivityNew or attaching throws
     * ClassCastException; loadAudio, the dialogs and the ads all use it as their Context.
     */
    MediaActivityNew activity;

    String TAG = "AudioFragment";

    /**
     * Replaced, not cleared, by AudioLoadTask; after a non-empty load the same object is also held
     * by AppConfig.mediaList and AppConfig.mediaHistory, so sorting it in place reorders those
     * too.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    // 101 = one column list, 102 = two column grid
    private int viewMode = 101;
    // 3 = audio files, 6 = audio folders
    private int mediaType = 3;
    private int sortMode = 0;

    /**
     * Created in onCreateView, so the file click listener that uses it works only once the view
     * exists.
     */
    private DialogHelper dialogHelper;

    /**
     * Wires the activity both ways before any view exists: this fragment receives grid/list
     * presses, the activity receives progress, header and title updates, and its buttons start in
     * list mode (101) to match viewMode's initial value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MediaActivityNew) context;
        activity.setControlListener(this);
        setListener(activity);
        activity.updateViewModeButtons(101);
        AppUtils.logEvent(TAG, "onAttach: " + context.getClass().getSimpleName());

        // Each attach starts with a fresh empty shared list, so entries from an earlier screen are
        // not seen before the first load finishes.
        AppConfig.mediaList = null;
        AppConfig.mediaList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        // Stays empty until the load task replaces it, so a grid/list press before then redisplays
        // nothing and displayMedia just hides the list.
        mediaList = new ArrayList<>();
        dialogHelper = new DialogHelper(activity);

        recyclerView = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        linearNoMedia = view.findViewById(R.id.linear_no_media);
        txtNotMediaFound = view.findViewById(R.id.txt_not_media_found);

        // The first load starts only from the ad's dismiss callback.
        AdsUtils.controller.showInterstitial(
                activity,
                false,
                new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        mediaType = 3;
                        if (listener != null) {
                            listener.setProgressVisible(true);
                        }
                        if (listener != null) {
                            listener.setHeaderVisible(false);
                            listener.onDeviceStateChanged();
                        }
                        if (listener != null) {
                            listener.setHeaderVisible(false);
                        }
                        // With "ALL", loadAudio makes no folder entries and keeps every file with
                        // a known duration, and onPostExecute shows them as files in list mode
                        // with viewMode reset to 101.
                        AudioLoadTask audioLoadTask = new AudioLoadTask("ALL");
                        audioLoadTask.execute();
                    }
                }
        );

        return view;
    }

    /**
     * Asks the helper to dismiss any connection or Wi‑Fi dialog it still has open, since those are
     * shown on the activity rather than on this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogHelper != null) {
            dialogHelper.dismissDialog();
        }
    }

    /**
     * Registers again on every resume so the activity's grid/list buttons reach this fragment
     * whenever it is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.setControlListener(this);
    }

    /**
     * Folders (6) always get a two-column grid with the folder click listener, whatever viewMode
     * says; files (3) get two columns for 102 and one column for any other value, with the file
     * click listener. Any other type keeps the current adapter but still sorts.
     */
    @SuppressLint("LongLogTag")
    public void displayMedia(ArrayList<MediaModel> mediaList, int media_type, int viewMode) {
        this.mediaType = media_type;

        // An empty or null list only hides the RecyclerView; the no-media message is set by
        // AudioLoadTask instead.
        if (mediaList == null || mediaList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (media_type == 6) {
                // lastDisplayMode is set to the same value as the media type being shown.
                AppConfig.lastDisplayMode = 6;
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new AlbumAdapter(activity, mediaList, 6, viewMode);
                adapter.setAlbumClickListener(albumClickListener);
                recyclerView.setAdapter(adapter);
            } else if (media_type == 3) {
                AppConfig.lastDisplayMode = 3;
                if (viewMode == 102) {
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new AlbumAdapter(activity, mediaList, 3, viewMode);
                    recyclerView.setAdapter(adapter);
                } else {
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new AlbumAdapter(activity, mediaList, 3, viewMode);
                    recyclerView.setAdapter(adapter);
                }
                adapter.setAudioClickListener(audioClickListener);
            }

            // sortMedia sorts the mediaList field, not the parameter; every caller here passes
            // that field, so the list on screen is the one sorted. This local hides the sortMode
            // field.
            int sortMode = MyApplication.Companion.getInstance().getPreferences().getAudioSortingType();
            sortMedia(sortMode);
        }
    }

    /**
     * Always records that audio should play on the TV, but opens the player only when a device is
     * present or casting is on; position is the tapped adapter index, taken after sorting.
     */
    private void openPlayer(int position) {
        MyApplication.Companion.getInstance().getPreferences().setAudioAlwaysInTv(true);

        if (AppConfig.connectedDevice != null || AppConfig.isCasting) {
            Intent intent = new Intent(activity, VideoPlayerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "audio");
            intent.putExtra("remoteorlocal", true);
            startActivity(intent);
        }
    }

    /**
     * After the ad closes, files switch to the two-column grid; folders already use that grid, so
     * for them only the listener's mode changes.
     */
    @Override
    public void onGridSelected() {
        AdsUtils.controller.showInterstitial(
                activity,
                false,
                new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        if (mediaList != null) {
                            viewMode = 102;
                            if (listener != null) {
                                listener.onViewModeChanged(viewMode);
                            }
                            displayMedia(mediaList, mediaType, viewMode);
                        }
                    }
                }
        );
    }

    /**
     * Mirror of onGridSelected with mode 101, which gives files a one-column list and leaves
     * folders looking the same.
     */
    @Override
    public void onListSelected() {
        AdsUtils.controller.showInterstitial(
                activity,
                false,
                new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        if (mediaList != null) {
                            viewMode = 101;
                            if (listener != null) {
                                listener.onViewModeChanged(viewMode);
                            }
                            displayMedia(mediaList, mediaType, viewMode);
                        }
                    }
                }
        );
    }

    /**
     * Runs loadAudio in doInBackground and applies its result in onPostExecute. bucketId decides
     * what is built: null or empty gives folders, "ALL" gives every file, any other value gives
     * that bucket's files.
     */
    @SuppressLint("StaticFieldLeak")
    class AudioLoadTask extends AsyncTaskCoroutine<Void, Integer> {

        private String bucketId;

        AudioLoadTask(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replaces the field before loading, so the adapter already shown keeps the old list
            // object until displayMedia installs the new one.
            mediaList = new ArrayList<>();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // Assigns the field from the background step; the -1 result is not read below.
            mediaList = loadAudio(bucketId);
            return -1;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mediaList.size() > 0) {
                AppConfig.mediaHistory = mediaList;
                AppConfig.mediaList = mediaList;
                recyclerView.setVisibility(View.VISIBLE);
                linearNoMedia.setVisibility(View.GONE);

                if (listener != null) {
                    listener.setProgressVisible(false);
                }

                // A non-empty bucket id means files were loaded, so they are shown with the header
                // in forced list mode; for example tapping a folder whose bucket id is "42" builds
                // only rows with BUCKET_ID "42" and lists them one per row.
                if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                    AppUtils.logEvent("service123_", String.valueOf(AppConfig.currentMedia));

                    mediaType = 3;
                    if (listener != null) {
                        listener.setHeaderVisible(true);
                    }
                    viewMode = 101;
                    displayMedia(mediaList, mediaType, viewMode);
                } else {
                    mediaType = 6;
                    if (listener != null) {
                        listener.setHeaderVisible(false);
                    }
                    displayMedia(mediaList, 6, viewMode);
                }
            } else {
                // Handle no media found
                try {
                    // Any exception while showing the no-audio text is printed and otherwise
                    // dropped.
                    if (listener != null) {
                        listener.setHeaderVisible(false);
                        listener.onDeviceStateChanged();
                    }

                    recyclerView.setVisibility(View.GONE);
                    linearNoMedia.setVisibility(View.VISIBLE);
                    txtNotMediaFound.setText(activity.getResources().getString(R.string.str_no_audio_found));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one MediaStore query over external audio, newest first, and builds models row by row.
     * Folder entries are made only when bucketId is null or empty, file entries only when it is
     * "ALL" in any case or equals the row's bucket id. With no cursor the result is an empty list.
     */
    public ArrayList<MediaModel> loadAudio(String bucketId) {
        ArrayList<MediaModel> mediaList = new ArrayList<>();

        ContentResolver cr = activity.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Bucket ids already turned into folder entries, so each bucket appears once, built from
        // its first and so newest row.
        ArrayList<String> bucketArrayList = new ArrayList<>();

        String selection = null;
        String sort = android.provider.MediaStore.MediaColumns.DATE_ADDED + " DESC";

        Cursor cur = cr.query(uri, null, selection, null, sort);
        if (cur != null) {
            // Counts only the file entries actually added, giving each a 0-based index in date
            // order.
            int position = 0;
            try {
                while (cur.moveToNext()) {
                    try {
                        // Column indexes are looked up on every row; DURATION and SIZE use the
                        // throwing lookup, so a cursor lacking them ends the loop at the first row
                        // through the catch below.
                        final int bucketColumnId = cur.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID);
                        final int dataColumnId = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                        final int bucketColumnName = cur.getColumnIndex(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME);
                        final int audioName = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                        final int audioIdColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);

                        final int audioMIME = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                        final int addedAt = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                        final int audioDuration = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                        final int audioArtist = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        final int audioSize = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                        // The BUCKET_ID value, used both for de-duplication and as the stored
                        // bucket id.
                        final String rowBucketId = cur.getString(bucketColumnId);
                        final long audioId = cur.getLong(audioIdColumn);
                        final String audioDisplayName = cur.getString(audioName);
                        final String bucketname = cur.getString(bucketColumnName);
                        final String audioPath = cur.getString(dataColumnId);
                        final String dateAdded = cur.getString(addedAt);

                        final String audioMimeType = cur.getString(audioMIME);
                        final String audio_duration = cur.getString(audioDuration);
                        final String audio_artist = cur.getString(audioArtist);
                        final String audio_size = cur.getString(audioSize);

                        MediaModel mediaModel;

                        if ((bucketId == null || bucketId.isEmpty() || bucketId.equals("")) &&
                                !bucketArrayList.contains(rowBucketId)
                        ) {

                            bucketArrayList.add(rowBucketId);
                            // One extra count query per new bucket, counting rows whose BUCKET_ID
                            // matches; a null bucket id is stored below as the text "null" by
                            // String.valueOf.
                            int count = AppUtils.queryCount(activity, uri, MediaStore.Audio.Media.BUCKET_ID + " =?", rowBucketId);

                            mediaModel = new MediaModel();
                            mediaModel.setMedia_type(6);
                            mediaModel.setMedia_folder_name(bucketname);
                            // Name, path and artist come from the bucket's newest file, because
                            // rows arrive by DATE_ADDED descending.
                            mediaModel.setMedia_name(audioDisplayName);
                            mediaModel.setBucket_id(String.valueOf(rowBucketId));
                            mediaModel.setMedia_path(audioPath);
                            mediaModel.setAudio_artist(audio_artist);
                            mediaModel.setNumber_of_files(String.valueOf(count));

                            mediaList.add(mediaModel);
                        }

                        if (bucketId != null && !bucketId.isEmpty() &&
                                (bucketId.equals(rowBucketId) || bucketId.equalsIgnoreCase("ALL"))
                        ) {
                            if (AppConfig.currentMedia != null) {
                                audioPath.equalsIgnoreCase(AppConfig.currentMedia.getMedia_path());
                            }
                            mediaModel = new MediaModel();
                            mediaModel.setMedia_type(3);
                            mediaModel.setCurrent_position(position);
                            mediaModel.setMedia_name(audioDisplayName);
                            mediaModel.setMedia_folder_name(bucketname);
                            mediaModel.setMedia_path(audioPath);
                            mediaModel.setMedia_id(String.valueOf(audioId));
                            mediaModel.setMedia_mime_type(audioMimeType);

                            // Both a null value and the text "null" map to "00:00"; a non-numeric
                            // value makes parseLong throw, which stops the whole loop with the
                            // rows gathered so far.
                            if (audio_duration == null || audio_duration.equalsIgnoreCase("null")) {
                                mediaModel.setMedia_duration("00:00");
                            } else {
                                long duration = Long.parseLong(audio_duration);
                                mediaModel.setMedia_duration(AppUtils.formatElapsed(duration));
                            }

                            if (audio_size == null || audio_size.equalsIgnoreCase("null")) {
                                mediaModel.setMedia_size("00:00");
                            } else {
                                long size = Long.parseLong(audio_size);
                                mediaModel.setMedia_size(AppUtils.formatSize(size));
                            }

                            mediaModel.setAudio_artist(audio_artist);
                            mediaModel.setDate(dateAdded);

                            // only files with a known duration are listed and counted
                            if (!mediaModel.getMedia_duration().equals("00:00")) {
                                mediaList.add(mediaModel);
                                // A row with a null duration is skipped and takes no position, so
                                // the next kept file gets the index that row would have had.
                                position++;
                            }
                        }
                    } catch (Exception e) {
                        // stop reading at the first row that fails
                        AppUtils.logEvent("bucket1234_eeeeeeeee", String.valueOf(e));
                        break;
                    }
                }
            } finally {
                // The cursor is closed even when the loop ends early at a failing row.
                cur.close();
            }
        }
        return mediaList;
    }

    /**
     * Type 1 orders by name ignoring case, 2 by date ascending and 3 by date descending; any other
     * value compares everything equal, so the order is kept. Dates are compared as text, which
     * matches numeric order only while they have the same number of digits.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(int sortType) {
        if (mediaList != null) {
            try {
                Collections.sort(mediaList, new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel m1, MediaModel m2) {
                        if (sortType == 1) {
                            AppUtils.logEvent(TAG, "compare: " + m1.getMedia_name() + " =  " + m2.getMedia_name());
                            return m1.getMedia_name().compareToIgnoreCase(m2.getMedia_name());
                        } else if (sortType == 2) {
                            // Entries lacking a date come first, as an empty date would.
                            if (m1.getDate() != null && !m1.getDate().isEmpty()) {
                                return m2.getDate() == null ? 1 : m1.getDate().compareToIgnoreCase(m2.getDate());
                            }
                            return m2.getDate() == null || m2.getDate().isEmpty() ? 0 : -1;
                        } else if (sortType == 3) {
                            // Newest first, so entries lacking a date come last.
                            if (m2.getDate() != null && !m2.getDate().isEmpty()) {
                                return m1.getDate() == null ? 1 : m2.getDate().compareToIgnoreCase(m1.getDate());
                            }
                            return m1.getDate() == null || m1.getDate().isEmpty() ? 0 : -1;
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                // An exception thrown while comparing, such as a null name under type 1, is
                // printed; the adapter is still notified below.
                e.printStackTrace();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opening a folder: after the ad, shows its name as the title unless it is empty or the text
     * "null", then loads that bucket's files, which onPostExecute shows in list mode.
     */
    AlbumAdapter.OnAlbumClickListener albumClickListener = new AlbumAdapter.OnAlbumClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onAlbumClick(int position, MediaModel audio) {
            AdsUtils.controller.showInterstitial(
                    activity,
                    false,
                    new AdsUtils.AdController.AdDismissListener() {
                        @Override
                        public void onDismissed() {
                            if (audio.getMedia_folder_name() != null
                                    && !audio.getMedia_folder_name().isEmpty()
                                    && !audio.getMedia_folder_name().equalsIgnoreCase("") &&
                                    !audio.getMedia_folder_name().equalsIgnoreCase("null")) {

                                if (listener != null) {
                                    listener.onTitleChanged("" + audio.getMedia_folder_name());
                                }
                            }
                            if (listener != null) {
                                listener.setProgressVisible(true);
                            }

                            AudioLoadTask audioLoadTask = new AudioLoadTask(audio.getBucket_id());
                            audioLoadTask.execute();
                        }
                    }
            );
        }
    };

    /**
     * Playing a file: without Wi‑Fi a dialog offers the Wi‑Fi settings; with Wi‑Fi but no device,
     * or a device neither connected nor casting, a dialog offers the device search; otherwise
     * openPlayer runs, and its own check passes because connectedDevice is non-null here.
     */
    AlbumAdapter.OnAudioClickListener audioClickListener = new AlbumAdapter.OnAudioClickListener() {
        @Override
        public void onAudioClick(int position, MediaModel audio) {
            AdsUtils.controller.showInterstitial(
                    activity,
                    false,
                    new AdsUtils.AdController.AdDismissListener() {
                        @Override
                        public void onDismissed() {
                            if (AppUtils.isWifiConnected(activity)) {
                                if (AppConfig.connectedDevice == null || (!AppConfig.connectedDevice.isConnected() && !AppConfig.isCasting)) {
                                    dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.ConnectionListener() {
                                        @Override
                                        public void onSearchDevice(Dialog dialog) {
                                            if (listener != null) {
                                                listener.onOpenDevices();
                                            }
                                        }
                                        // Cancel takes no action here.
                                        @Override
                                        public void onCancel(Dialog dialog) {
                                        }
                                    });
                                } else {
                                    openPlayer(position);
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
                    }
            );

        }
    };

    /**
     * Called from onAttach with the activity; calling it later changes where progress, header and
     * title updates go.
     */
    public void setListener(AudioViewListener listener) {
        this.listener = listener;
    }
}
