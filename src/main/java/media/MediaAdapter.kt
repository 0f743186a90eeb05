/*
 * Items are built once, in init: the registry entries for the chosen type are copied into new
 * MediaModel objects, so later registry changes do not reach an existing adapter. Binding only
 * fills in names, sizes and thumbnails, and a tap passes the model and its current position to the
 * caller's lambda.
 */
package media

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.nortenor.screenshare.webvideo.R
import com.nortenor.screenshare.webvideo.model.MediaModel
import com.nortenor.screenshare.webvideo.utils.AppConfig
import registry.MediaRegistry
import types.MediaType

/**
 * The media grabbed from the browser's page (MediaRegistry.collection), videos or images, as a
 * list (101) or a two-column grid (102). The items are also put in AppConfig.mediaList, so the
 * players index the same list by the tapped position.
 */
class MediaAdapter(
    private val context: Context,
    mediaType: MediaType?,
    private val viewMode: Int,
    private val onItemClick: (MediaModel, Int) -> Unit
) : RecyclerView.Adapter<MediaAdapter.Holder>() {

    private val items = ArrayList<MediaModel>()

    init {
        // Any other type, including null, yields no entries, so the adapter starts empty and
        // AppConfig.mediaList is still replaced with that empty list.
        val entries = when (mediaType) {
            MediaType.VIDEO -> MediaRegistry.collection?.videos
            MediaType.IMAGE -> MediaRegistry.collection?.images
            else -> null
        }
        entries?.forEach { entry ->
            items.add(MediaModel().apply {
                media_name = entry.name
                media_path = entry.url
                media_mime_type = entry.mime
                media_size = entry.length
                // 1 marks a video and 2 an image; onBindViewHolder loads a Glide thumbnail only
                // for 2.
                media_type = if (mediaType == MediaType.VIDEO) 1 else 2
                // Web media is cast from its own URL, not through the app's file server.
                contentType = "WebContent"
            })
        }
        // This is the same list object, not a copy, so a position here indexes the same model
        // there.
        AppConfig.mediaList = items
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Nullable: when the inflated layout has no such view, binding skips the thumbnail.
         */
        val thumbnail: ImageView? = view.findViewById(R.id.bucket_video)
        val name: TextView = view.findViewById<TextView>(R.id.bucket_folder_name)
        val size: TextView = view.findViewById<TextView>(R.id.bucket_video_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Any mode other than 102, not only 101, gets the list row layout.
        val layout = if (viewMode == 102) R.layout.cardview_media_album else R.layout.cardview_media_audio_list
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = items[position]
        holder.name.text = model.media_name
        holder.size.text = model.media_size ?: ""
        holder.thumbnail?.let {
            if (model.media_type == 2) {
                Glide.with(context).load(model.media_path).placeholder(R.drawable.ic_image_placeholder).into(it)
            } else {
                it.setImageResource(R.drawable.ic_video_palceholder)
            }
        }
        // adapterPosition is read at click time, so it reflects moves since binding; it is
        // NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { onItemClick(model, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
