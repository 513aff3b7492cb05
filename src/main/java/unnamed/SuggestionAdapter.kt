/*
 * Lists TextLabel suggestions as rows with a title and an optional subtitle; every row click is
 * forwarded to on_click with the clicked item view.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

class SuggestionAdapter(private val context: Context, val on_click: (View) -> Unit) :
    RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val items = ArrayList<TextLabel>()


    inner class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<FontableTextView>(R.id.suggestion_title_text)
        val subtitleView = itemView.findViewById<FontableTextView>(R.id.suggestion_subtitle_text)

        init {
            // Bound once per holder at creation, so rebinding the holder to another position
            // doesn't replace the listener.
            itemView.setOnClickListener(this@SuggestionAdapter::onItemClick)
        }
    }

    private fun onItemClick(view: View) {
        on_click(view)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val label = items[position]
        holder.titleView.text = label.labelText
        // An empty secondary text hides the subtitle with GONE; both branches set visibility
        // because recycled holders keep the previous row's state.
        if (label.labelSecondary.isNotEmpty()) {
            holder.subtitleView.visibility = View.VISIBLE
            holder.subtitleView.text = label.labelSecondary
        } else {
            holder.subtitleView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val view = inflater.inflate(R.layout.suggestion_item, parent, false)
        return SuggestionViewHolder(view)
    }

    /**
     * Replaces the backing list in place and sends no change notification from here.
     */
    fun setItems(data: List<TextLabel>) {
        items.clear()
        items.addAll(data)
    }

    override fun getItemCount(): Int {
        return items.size
    }


}
