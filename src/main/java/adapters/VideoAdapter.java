/*
 * Shows MediaModel items either as video album cards or as video tiles. The constructor's
 * mediaType picks the kind: 7 gives albums and 1 gives videos. Album cards load the item's
 * thumbnail, while video tiles load the media path itself. Album and video selection are each held
 * as a position plus the view showing it, and both start at 0. A tap clears the old view, records
 * the position, and rebinds all items so setSelected follows it. It then calls the album or video
 * listener. viewMode 102 picks the grid layout for videos.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.model.MediaModel;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<MediaModel> items;
    /**
     * Both selected positions start at 0, so the first item of either kind appears selected before
     * any tap.
     */
    int viewMode, mediaType, albumSelectedPosition = 0, videoSelectedPosition = 0;
    LayoutInflater inflater;
    private OnVideoClickListener albumListener;
    private OnVideoSelectListener videoListener;
    private View albumSelectedView, videoSelectedView;

    public VideoAdapter(Context context, ArrayList<MediaModel> imageModels, int type, int mode) {
        items = imageModels;
        this.context = context;
        this.viewMode = mode;
        this.mediaType = type;
        inflater = LayoutInflater.from(context);
    }

    /**
     * This listener receives album taps, through onAlbumClicked.
     */
    public void setAlbumListener(OnVideoClickListener albumListener) {
        this.albumListener = albumListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: 1 yields VideoHolder and 7 yields VideoAlbumHolder.
        if (mediaType == 1) {
            return mediaType;
        } else if (mediaType == 7) {
            return mediaType;
        } else {
            return -1;
        }
    }

    public void setVideoListener(OnVideoSelectListener videoListener) {
        this.videoListener = videoListener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaModel item = items.get(position);

        // Album Holder
        if (holder instanceof VideoAlbumHolder) {
            VideoAlbumHolder albumHolder = ((VideoAlbumHolder) holder);
            // Album cards use the thumbnail field, while the video branch below loads the media
            // path.
            Glide.with(context).load(item.getMedia_thumb()).placeholder(R.drawable.ic_video_palceholder).into(albumHolder.thumbView);

            // A missing or empty folder name clears the text, so a reused card never shows another
            // album's name.
            if (item.getMedia_folder_name() != null && !item.getMedia_folder_name().isEmpty())
                albumHolder.folderNameView.setText(item.getMedia_folder_name() + "");
            else
                albumHolder.folderNameView.setText("");

            albumHolder.countView.setText(item.getNumber_of_files() + "");

            // Selection is set or cleared on each bind, so reused views carry no stale highlight.
            if (albumSelectedPosition == position) {
                albumHolder.itemView.setSelected(true);
                albumSelectedView = albumHolder.itemView;
            } else {
                albumHolder.itemView.setSelected(false);
            }

            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old view is cleared immediately, and the rebind from
                    // notifyDataSetChanged then marks only the row at the new position.
                    if (albumSelectedView != null) {
                        albumSelectedView.setSelected(false);
                    }
                    albumSelectedView = albumHolder.itemView;
                    albumSelectedPosition = position;
                    notifyDataSetChanged();
                    if (albumListener != null)
                        albumListener.onAlbumClicked(position, item);
                }
            });
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = ((VideoHolder) holder);
            Glide.with(context).load(item.getMedia_path()).placeholder(R.drawable.ic_video_palceholder).into(videoHolder.thumbView);

            if (videoSelectedPosition == position) {
                videoHolder.itemView.setSelected(true);
                videoSelectedView = videoHolder.itemView;
            } else {
                videoHolder.itemView.setSelected(false);
            }

            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (videoSelectedView != null) {
                        videoSelectedView.setSelected(false);
                    }
                    videoSelectedView = videoHolder.itemView;
                    videoSelectedPosition = position;
                    // A full rebind is needed because other rows may hold selected state that must
                    // now be recomputed.
                    notifyDataSetChanged();
                    if (videoListener != null)
                        videoListener.onVideoSelected(position, item);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        if (viewType == 7) {
            // The album card reuses the image album layout; VideoAlbumHolder then reveals its play
            // icon.
            v = inflater.inflate(R.layout.cardview_media_album, parent, false);
            holder = new VideoAlbumHolder(v);
        } else if (viewType == 1) {
            // 102: grid style
            v = inflater.inflate((viewMode == 102) ?
                    R.layout.cardview_media_video_album : R.layout.cardview_media_video_list, parent, false);
            // Both video layouts must contain a view with id bucket_video.
            holder = new VideoHolder(v);
        }

        return holder;

    }

    public class VideoAlbumHolder extends RecyclerView.ViewHolder {
        private final TextView folderNameView;
        private final TextView countView;
        private final ImageView thumbView;

        private VideoAlbumHolder(View itemView) {
            super(itemView);
            ImageView playImage = itemView.findViewById(R.id.play_image);
            // Making the play icon visible marks the shared album card as a video album. The
            // layout must contain play_image, or this call fails with a null pointer.
            playImage.setVisibility(View.VISIBLE);
            thumbView = itemView.findViewById(R.id.bucket_video);
            folderNameView = itemView.findViewById(R.id.bucket_folder_name);
            countView = itemView.findViewById(R.id.bucket_video_count);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbView;

        private VideoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.bucket_video);
        }
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(int position, MediaModel item);
    }

    public interface OnVideoClickListener {
        /**
         * Called with the tapped album's position and its MediaModel.
         */
        void onAlbumClicked(int position, MediaModel item);
    }
}
