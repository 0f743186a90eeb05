/*
 * Shows thumbnails loaded by Glide and keeps one of them highlighted, starting at the position
 * passed to the constructor. The highlight is tracked by both selectedPosition and selectedView.
 * Binding the selected position clears the old view and marks the new one. A tap, or a call to
 * setSelectedPosition, stores the new position and rebinds every item. A tap then also reports the
 * item to the listener.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.model.MediaModel;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    Context context;
    OnImageClickListener listener;
    List<MediaModel> items;
    int selectedPosition;
    /**
     * Holds the view that currently shows the highlight, so it can be cleared when another
     * position binds as selected.
     */
    View selectedView;

    public ImageAdapter(Context context, int position, List<MediaModel> list, OnImageClickListener listener) {
        this.context = context;
        this.selectedPosition = position;
        items = list;
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int pos) {
        // The full rebind moves the highlight, because the bind at the new position clears
        // selectedView.
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaModel item = items.get(position);
        Glide.with(context).load(item.getMedia_path()).placeholder(R.drawable.ic_image_placeholder).into(holder.imageView);
        // Only the selected position touches selected state. Other items keep whatever state their
        // view already has.
        if (selectedPosition == position) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            holder.itemView.setSelected(true);
            selectedView = holder.itemView;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NotifyDataSetChanged"})
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // The rebind runs before the listener, so the highlight has moved by the time the
                // listener reacts.
                notifyDataSetChanged();
                if (listener != null)
                    listener.onImageClick(item, position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands one position's holder to
        // another position.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnImageClickListener {
        void onImageClick(MediaModel mediaModel, int position);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_item);
            // Holders are not reused, which keeps each holder's selected state tied to its own
            // item.
            setIsRecyclable(false);
        }
    }
}
