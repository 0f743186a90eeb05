/*
 * Shows MediaModel items either as image album cards or as image tiles. The constructor's
 * mediaType picks the kind: 5 gives albums and 2 gives images. Album and image selection are
 * tracked separately. Each is a position plus the view that currently shows it, and both start at
 * 0, so the first item is highlighted initially. A tap clears the old view, records the new
 * position, and rebinds all items so setSelected follows it. It then reports the item to the album
 * or media listener. viewMode 102 switches image tiles to the grid layout.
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

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<MediaModel> items;
    /**
     * Both selected positions start at 0, so the first item of either kind shows as selected
     * before any tap.
     */
    int viewMode, mediaType, albumSelectedPosition = 0, imageSelectedPosition = 0;
    LayoutInflater inflater;
    private OnAlbumSelectListener albumListener;
    private OnMediaSelectListener mediaListener;
    private View albumSelectedView, imageSelectedView;

    public MediaAdapter(Context context, ArrayList<MediaModel> imageModels, int type, int mode) {
        items = imageModels;
        this.context = context;
        this.viewMode = mode;
        this.mediaType = type;
        inflater = LayoutInflater.from(context);
    }

    public void setAlbumListener(OnAlbumSelectListener albumListener) {
        this.albumListener = albumListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: 2 yields ImageGridHolder and 5 yields AlbumGridHolder.
        if (mediaType == 2) {
            return mediaType;
        } else if (mediaType == 5) {
            return mediaType;
        } else {
            return -1;
        }
    }

    public void setMediaListener(OnMediaSelectListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaModel item = items.get(position);

        // Album Holder
        if (holder instanceof AlbumGridHolder) {
            AlbumGridHolder albumHolder = ((AlbumGridHolder) holder);

            // No image load is started for a null or empty path, so the view keeps its current
            // drawable.
            if (item.getMedia_path() != null && !item.getMedia_path().isEmpty())
                Glide.with(context).load(item.getMedia_path()).placeholder(R.drawable.ic_image_placeholder).into(albumHolder.thumbView);

            if (item.getMedia_folder_name() != null && !item.getMedia_folder_name().isEmpty())
                albumHolder.folderNameView.setText(item.getMedia_folder_name() + "");

            // Appending an empty string sends text, not a resource id, to setText.
            albumHolder.countView.setText(item.getNumber_of_files() + "");

            // Selection is set or cleared on every bind, so a reused view cannot keep a stale
            // highlight.
            if (albumSelectedPosition == position) {
                albumHolder.itemView.setSelected(true);
                albumSelectedView = albumHolder.itemView;
            } else {
                albumHolder.itemView.setSelected(false);
            }

            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old view is cleared at once. notifyDataSetChanged then rebinds every
                    // item against the new position.
                    if (albumSelectedView != null) {
                        albumSelectedView.setSelected(false);
                    }
                    albumSelectedView = albumHolder.itemView;
                    albumSelectedPosition = position;
                    notifyDataSetChanged();
                    if (albumListener != null)
                        albumListener.onAlbumSelected(position, item);
                }
            });
        } else if (holder instanceof ImageGridHolder) {
            ImageGridHolder imageHolder = ((ImageGridHolder) holder);
            // Unlike the album branch, the image path is passed to Glide without a null or empty
            // check.
            Glide.with(context).load(item.getMedia_path()).placeholder(R.drawable.ic_image_placeholder).into(imageHolder.imageView);

            if (imageSelectedPosition == position) {
                imageHolder.itemView.setSelected(true);
                imageSelectedView = imageHolder.itemView;
            } else {
                imageHolder.itemView.setSelected(false);
            }

            imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (imageSelectedView != null) {
                        imageSelectedView.setSelected(false);
                    }
                    imageSelectedView = imageHolder.itemView;
                    imageSelectedPosition = position;
                    notifyDataSetChanged();
                    if (mediaListener != null)
                        mediaListener.onMediaSelected(position, item);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        if (viewType == 5) {
            v = inflater.inflate(R.layout.cardview_media_album, parent, false);
            holder = new AlbumGridHolder(v);
        } else if (viewType == 2) {
            // 102: grid style
            v = inflater.inflate((viewMode == 102) ?
                    R.layout.cardview_media_image_grid : R.layout.cardview_media_image_list, parent, false);
            // Both layout choices must contain a view with id bucket_video for ImageGridHolder.
            holder = new ImageGridHolder(v);
        }

        return holder;

    }

    public class AlbumGridHolder extends RecyclerView.ViewHolder {
        private final TextView folderNameView;
        private final TextView countView;
        private final ImageView thumbView;

        private AlbumGridHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.bucket_video);
            folderNameView = itemView.findViewById(R.id.bucket_folder_name);
            countView = itemView.findViewById(R.id.bucket_video_count);
        }
    }

    public class ImageGridHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        private ImageGridHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bucket_video);
        }
    }

    public interface OnMediaSelectListener {
        void onMediaSelected(int position, MediaModel item);
    }

    public interface OnAlbumSelectListener {
        void onAlbumSelected(int position, MediaModel item);
    }
}
