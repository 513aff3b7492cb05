/*
 * Adapts a nullable list of interview questions to a RecyclerView, inflating item_interview rows
 * that show each question's text. Each row's button passes the row view itself, not a position or
 * item, to on_pass_click.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.seltetia.android.pult.ui.view.FontableTextView

internal class PassAdapter(
    val context: Context,
    val on_pass_click: (View) -> Unit
) : RecyclerView.Adapter<PassAdapter.PassViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    var items: List<InterviewQuestionModel>? = null

    override fun onBindViewHolder(holder: PassViewHolder, position: Int) {
        // A null list or an out-of-range position shows an empty string instead of throwing.
        holder.title?.text = items?.getOrNull(index = position)?.question ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassViewHolder {
        return PassViewHolder(
            item_view = inflater.inflate(R.layout.item_interview, parent, false)
        )
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    inner class PassViewHolder(item_view: View) : RecyclerView.ViewHolder(item_view) {

        val title = item_view.findViewById<FontableTextView>(R.id.question)
        val button = item_view.findViewById<View>(R.id.button)

        init {
            button.setOnClickListener {
                on_pass_click.invoke(item_view)
            }
        }
    }
}
