/*
 * Shows a list of MediaModel items either as album cards (folder name, file count and a Glide
 * thumbnail) or as audio rows (title, artist and duration). The mediaType given to the constructor
 * picks the kind once for the whole adapter: 6 gives albums and 3 gives audio. getItemViewType
 * passes that type to onCreateViewHolder, which inflates the matching layout, and onBindViewHolder
 * casts the holder by checking the same mediaType. Taps go to whichever optional listener was set
 * through the setters. Touches also pass through AppUtils.handleTouchFeedback without being
 * consumed.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.model.MediaModel;
import com.nortenor.screenshare.webvideo.utils.AppUtils;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<MediaModel> items;
    /**
     * A viewMode of 102 selects the grid layout for audio rows. mediaType fixes the layout of
     * every row: 6 means albums and 3 means audio.
     */
    int viewMode, mediaType;
    LayoutInflater inflater;
    private OnAlbumClickListener albumClickListener;
    private OnAudioClickListener audioClickListener;

    /**
     * The list is kept by reference, so later edits to the caller's list appear once a notify call
     * is made.
     */
    public AlbumAdapter(Context context, ArrayList<MediaModel> imageModels, int type, int mode) {
        items = imageModels;
        this.context = context;
        this.viewMode = mode;
        this.mediaType = type;
        inflater = LayoutInflater.from(context);
    }

    public void setAlbumClickListener(OnAlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    public void setAudioClickListener(OnAudioClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the item moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, taken from mediaType. With 6, every row becomes an
        // AlbumHolder; with 3, every row becomes an AudioHolder.
        if (mediaType == 3) {
            return mediaType;
        } else if (mediaType == 6) {
            return mediaType;
        } else {
            return -1;
        }
    }

    @SuppressLint({"SetTextI18n", "CheckResult"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaModel item = items.get(position);

        // Album Holder
        if (mediaType == 6) {
            // The cast holds because mediaType 6 also made getItemViewType return 6, and
            // onCreateViewHolder turns that into an AlbumHolder.
            AlbumHolder albumHolder = ((AlbumHolder) holder);
            // A null or empty folder name leaves the name text as it was.
            if (item.getMedia_folder_name() != null && !item.getMedia_folder_name().isEmpty())
                albumHolder.nameView.setText(item.getMedia_folder_name() + "");

            // Appending an empty string passes a CharSequence, because setText with an int would
            // look the number up as a string resource.
            albumHolder.countView.setText(item.getNumber_of_files() + "");
            Glide.with(context).load(item.getMedia_path()).placeholder(R.drawable.ic_image_placeholder).into(albumHolder.thumbView);
            albumHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires.
                    AppUtils.handleTouchFeedback(event, v);
                    return false;
                }
            });
            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while no listener is set. The position passed on is the one
                    // captured at bind time.
                    if (albumClickListener != null)
                        albumClickListener.onAlbumClick(position, item);
                }
            });

        } else { // Audio Holder

            // Any mediaType other than 6 lands here.
            AudioHolder audioHolder = ((AudioHolder) holder);
            audioHolder.titleView.setText(item.getMedia_name());
            audioHolder.artistView.setText(item.getAudio_artist());
            audioHolder.durationView.setText(item.getMedia_duration());

            audioHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.handleTouchFeedback(event, v);
                    return false;
                }
            });

            audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioClickListener != null)
                        audioClickListener.onAudioClick(position, item);
                }
            });
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        if (viewType == 6) {
            v = inflater.inflate(R.layout.cardview_media_album, parent, false);
            holder = new AlbumHolder(v);
        } else if (viewType == 3) {
            // 102: grid style
            v = inflater.inflate((viewMode == 102) ?
                    R.layout.cardview_media_album : R.layout.cardview_media_audio_list, parent, false);
            // Both layout choices must contain the ids that AudioHolder looks up.
            holder = new AudioHolder(v);
        }

        return holder;

    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        private final TextView nameView, countView;
        private final ImageView thumbView;

        private AlbumHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.bucket_video_count);
            nameView = itemView.findViewById(R.id.bucket_folder_name);
            thumbView = itemView.findViewById(R.id.bucket_video);
        }
    }

    public class AudioHolder extends RecyclerView.ViewHolder {
        private final TextView durationView, titleView, artistView;

        private AudioHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.bucket_audio_duration);
            titleView = itemView.findViewById(R.id.bucket_folder_name);
            // The artist text goes into the view with id bucket_video_count and the title into
            // bucket_folder_name. These are the same slots the album card uses for count and name.
            artistView = itemView.findViewById(R.id.bucket_video_count);
        }
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(int position, MediaModel item);
    }

    public interface OnAudioClickListener {
        void onAudioClick(int position, MediaModel item);
    }
}
