/*
 * Shows order options in a RecyclerView, drawing each row's icon, title and subtitle and greying
 * out disabled options. setOptions replaces the backing list, and onBindViewHolder reads that list
 * by position. Every row shares one click callback, and the caller maps a clicked position back to
 * its option through getOption. The four public color fields can be reassigned to restyle rows the
 * next time they are bound.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter
import ru.seltetia.android.pult.ui.view.FontableTextView

class OrderOptionsAdapter(
    private val context: Context,
    val on_click: (View) -> Unit
): RecyclerView.Adapter<OrderOptionsAdapter.OptionViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var options = ArrayList<CreateOrderPresenter.OptionItem>()
    var iconColor = ContextColors.getColor(context, R.color.text_inactive)
    var titleColor = ContextColors.getColor(context, R.color.text_active)
    var subtitleColor = ContextColors.getColor(context, R.color.text_inactive)
    var inactiveColor = ContextColors.getColor(context, R.color.text_inactive)

    init {
        iconColor = ContextColors.getColor(context, R.color.text_inactive)
        titleColor = ContextColors.getColor(context, R.color.text_active)
        subtitleColor = ContextColors.getColor(context, R.color.text_inactive)
        inactiveColor = ContextColors.getColor(context, R.color.text_inactive)
    }

    /**
     * Only the REQUIREMENTS option has a fallback subtitle; all other options show an empty
     * subtitle when their text is null.
     */
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val optionItem = options[position]

        holder.iconView.setImageResource(optionItem.option.icon)
        holder.titleView.setText(optionItem.option.title)
        when(optionItem.option) {
            // Null and empty text both fall back to the "none" string, so a REQUIREMENTS row never
            // shows a blank subtitle.
            CreateOrderPresenter.OptionType.REQUIREMENTS -> {
                holder.subtitleView.text =
                    if (!optionItem.text.isNullOrEmpty()) {
                        optionItem.text
                    } else {
                        context.getString(R.string.option_requirements_none)
                    }
            }
            else -> {
                // Other options show their text as it is, including an empty string; null becomes
                // an empty string.
                holder.subtitleView.text = optionItem.text ?: ""
            }
        }

        // A disabled option paints all three views with inactiveColor, ignoring the custom icon,
        // title and subtitle colors.
        holder.iconView.setColorFilter(if (optionItem.enabled) iconColor else inactiveColor)
        holder.titleView.setTextColor(if (optionItem.enabled) titleColor else inactiveColor)
        holder.subtitleView.setTextColor(if (optionItem.enabled) subtitleColor else inactiveColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = inflater.inflate(R.layout.view_order_option_item, parent, false)
        return OptionViewHolder(view)
    }

    override fun getItemCount() = options.size

    inner class OptionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(R.id.icon)
        val titleView = itemView.findViewById<FontableTextView>(R.id.title)
        val subtitleView = itemView.findViewById<FontableTextView>(R.id.subtitle)

        init {
            // The callback receives the row view rather than a position, so the caller resolves
            // the position itself and can then pass it to getOption.
            itemView.setOnClickListener(on_click)
        }
    }

    /**
     * Copies the items into the adapter's own list without notifying the RecyclerView, so the
     * caller must request a refresh afterwards.
     */
    fun setOptions(data: List<CreateOrderPresenter.OptionItem>) {
        options.clear()
        options.addAll(data)
    }

    /**
     * Returns null for any out-of-range position, for example NO_POSITION (-1) from a view that is
     * no longer attached.
     */
    fun getOption(pos: Int): CreateOrderPresenter.OptionType? {
        return options.getOrNull(pos)?.option
    }
}
