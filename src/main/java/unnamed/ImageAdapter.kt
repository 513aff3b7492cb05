/*
 * Binds photo slots into rows. A slot with a file path shows its bitmap and a delete button. Any
 * other slot shows a placeholder and loads a remote thumbnail from its stub_name, resolved against
 * the base URL. A cache hit shows at once. Otherwise one download per URL starts, and on success
 * the slot's position is queued and a notifyItemChanged is posted, so the rebind finds the bitmap
 * in the cache. Posting needs the adapter attached to a RecyclerView. setItems only stores the
 * list and does not notify.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import ru.seltetia.android.pult.R

class ImageAdapter(
    private val context: Context,
    private val on_click: (v: View) -> Unit,
    private val on_delete_click: (v: View) -> Unit
) : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    private var items: List<PhotoSlot>? = null
    private val inflater = LayoutInflater.from(context)
    /**
     * Full URLs whose download is in flight, so rebinding the same row does not start a second
     * download.
     */
    private val selectedUrls = HashSet<String>()
    /**
     * Positions waiting for a refresh. Being a set, several successes before the post still give
     * one refresh per row.
     */
    private val selectedPositions = HashSet<Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.item_image_iv)
        val deleteButton: View = itemView.findViewById(R.id.item_image_delete_btn)
        val titleView: TextView = itemView.findViewById(R.id.item_image_title_tv)
        val placeholderView: ImageView = itemView.findViewById(R.id.item_image_placeholder)
        val loadingView: View = itemView.findViewById(R.id.item_image_loading)

        init {
            itemView.setOnClickListener { on_click.invoke(it) }
            // The delete callback receives the whole row view, not the button.
            deleteButton.setOnClickListener { on_delete_click.invoke(itemView) }
        }
    }

    fun setItems(items: List<PhotoSlot>) {
        this.items = items
    }

    private fun markUrlRemoved(url: String) {
        // The match uses the slot's relative sample address, not the full URL. With no items or no
        // match the index is -1 and nothing is queued.
        val index = items?.indexOfFirst { it.stub_name == url } ?: -1
        if (index >= 0) {
            selectedPositions.add(index)
        }
        // This is also called when nothing matched, and then does nothing because the set is
        // empty.
        postRemoval()
    }

    private fun postRemoval() {
        if (selectedPositions.isNotEmpty()) {
            // When not attached, nothing is posted and the positions stay queued until a later
            // call.
            val view = recyclerView ?: return
            view.post {
                removeSelectedItems()
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    // Refreshes the rows whose thumbnails finished loading, retrying while a layout pass is running
    private fun removeSelectedItems() {
        val view = recyclerView
        if (view == null || view.isComputingLayout) {
            // RecyclerView rejects change notifications while it computes a layout, so the refresh
            // is posted again instead.
            postRemoval()
            return
        }
        selectedPositions.forEach { position ->
            notifyItemChanged(position)
        }
        selectedPositions.clear()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = inflater.inflate(R.layout.item_image, parent, false)
        return ViewHolder(view)
    }

    private fun loadThumbnail(url: String): Bitmap? {
        // An empty address gives no thumbnail, so the row keeps its placeholder.
        if (url.isEmpty()) return null
        val fullUrl = ApiConfig.baseUrl.toFullUrl(url)
        val loader = ImageLoader(context, fullUrl)
        val cached = loader.getCachedBitmap()
        if (cached != null) return cached
        if (!selectedUrls.contains(fullUrl)) {
            selectedUrls.add(fullUrl)
            // A second loader does the download. The first one was only used for the cache lookup.
            ImageLoader(context, fullUrl)
                .setTtl(7, TimeUnit.DAYS)
                .setMaxRetries(2)
                .onSuccess {
                    selectedUrls.remove(fullUrl)
                    markUrlRemoved(url)
                }
                .onError {
                    // On failure the URL is freed so a later bind of the row can try again.
                    selectedUrls.remove(fullUrl)
                }
                .start()
        }
        return null
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing list or an out-of-range position leaves the holder as it is.
        val photo = items?.getOrNull(position) ?: return
        if (photo.description.isNotEmpty()) {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = photo.description
        } else {
            holder.titleView.visibility = View.GONE
        }
        if (photo.hasFilePath()) {
            holder.thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
            holder.thumbnail.setImageBitmap(photo.bitmap)
            holder.deleteButton.visibility = View.VISIBLE
            holder.placeholderView.visibility = View.GONE
            holder.loadingView.visibility = View.GONE
        } else {
            holder.deleteButton.visibility = View.GONE
            holder.placeholderView.visibility = View.VISIBLE
            holder.loadingView.visibility = View.VISIBLE
            holder.thumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
            val thumbnail = loadThumbnail(photo.stub_name)
            if (thumbnail != null) {
                holder.thumbnail.setImageBitmap(thumbnail)
            } else {
                // This clears any image left from a recycled row while the thumbnail loads.
                holder.thumbnail.setImageResource(0)
            }
        }
    }
}
