/*
 * A RecyclerView adapter that shows messages as a flat list of rows, inserting a category header
 * before a run of read messages that follows unread ones. setMessages rebuilds that list from the
 * presenter's selectable messages and copies each one's selected flag into checked.
 * updateSelection rewrites those flags by message id. Neither method notifies the adapter, so the
 * caller must trigger a refresh. onBindViewHolder fills message rows, and selectionMode switches
 * each row between its icon and a read-only checkbox. Click callbacks receive the row View, so
 * callers must resolve the position themselves, for example through getMessageAt.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.MessagesPresenter
import ru.seltetia.android.pult.ui.view.FontableTextView
import java.util.Calendar
import java.util.HashSet

class MessagesAdapter(private val context: Context,
                      val itemClick: (view: View) -> Unit,
                      val itemLongClick: (view: View) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<MessageItem>()
    private val inflater = LayoutInflater.from(context)
    private val dateFormatter = DateFormats.instance.dayMonthTimeFormat
    private val highlightColor = ContextColors.resolve(context, R.attr.colorPrimaryLight)
    /**
     * Read only during binding, so changing it has no effect on the screen until the rows are
     * bound again.
     */
    var selectionMode = false

    /**
     * A date from today shows only the short time, yesterday shows the yesterday label plus the
     * time, and anything older uses the day-month-time format.
     */
    fun formatDate(date: Calendar) = when (DateUtils.getDayRelation(date)) {
        DateUtils.DayRelation.TODAY -> DateFormats.instance.shortTimeFormat.format(date.time)
        DateUtils.DayRelation.YESTERDAY -> "${context.getString(R.string.yesterday)}, ${DateFormats.instance.shortTimeFormat.format(date.time)}"
        else -> dateFormatter.format(date.time)
    }

    /**
     * message is null only for category header rows; checked holds the selection state across
     * rebinds.
     */
    class MessageItem(val viewType: Int, val message: Message? = null, var checked: Boolean = false)

    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.matched_ic)
        val checkBox: CheckBox = view.findViewById(R.id.check_ck)
        val titleView: FontableTextView = view.findViewById(R.id.title_text)
        val bodyView: FontableTextView = view.findViewById(R.id.body_text)
        val dateView: FontableTextView = view.findViewById(R.id.date_tex)

        init {
            view.setOnClickListener {
                itemClick(view)
            }
            view.setOnLongClickListener {
                itemLongClick(view)
                // Returning true consumes the long press, so a plain click does not fire after it.
                true
            }
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Messages whose ids are not in the set become unchecked; header rows have no message and are
     * skipped.
     */
    fun updateSelection(ids: HashSet<Long>) {
        items.forEach {
            it.message?.let {
                message -> it.checked = ids.contains(message.id)
            }
        }
    }

    fun setMessages(messages: List<MessagesPresenter.SelectableMessage>) {
        items.clear()
        if (messages.isNotEmpty()) {
            messages.indices.forEach { position ->
                val prev = messages.getOrNull(position - 1)
                // A category header precedes the first read message that follows an unread one
                if (prev?.message?.read != true && messages.getOrNull(position)?.message?.read == true) {
                    items.add(MessageItem(VIEW_TYPE_CATEGORY))
                }
                items.add(MessageItem(
                        if (messages[position].message.read) VIEW_TYPE_READ_MESSAGE else VIEW_TYPE_UNREAD_MESSAGE,
                        messages[position].message).apply {
                    checked = messages[position].selected
                })
            }
        }
    }

    /**
     * Positions count header rows, so they can differ from indexes in the list passed to
     * setMessages; a header or out-of-range position gives null.
     */
    fun getMessageAt(position: Int): Message? = items.getOrNull(position)?.message

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        if (item?.viewType == VIEW_TYPE_UNREAD_MESSAGE || item?.viewType == VIEW_TYPE_READ_MESSAGE) {
            val messageHolder = holder as? MessageViewHolder
            // Skips the row if a message view type has no message.
            val msg = item.message ?: return
            messageHolder?.titleView?.text = AddressFormatter.formatAddress(context, msg)
            messageHolder?.dateView?.text = formatDate(msg.date)
            messageHolder?.bodyView?.text = msg.data
            // The transparent background must be set explicitly, because a recycled view would
            // otherwise keep the highlight from an earlier row.
            messageHolder?.itemView?.setBackgroundColor(if (selectionMode && item.checked) highlightColor else Color.TRANSPARENT)
            if (selectionMode) {
                // A checkbox that is neither clickable nor focusable leaves taps to the row
                // listener, so it only displays item.checked.
                messageHolder?.checkBox?.isClickable = false
                messageHolder?.checkBox?.isFocusable = false
                messageHolder?.imageView?.visibility = View.INVISIBLE
                messageHolder?.checkBox?.visibility = View.VISIBLE
                messageHolder?.checkBox?.isChecked = item.checked
            } else {
                messageHolder?.checkBox?.visibility = View.INVISIBLE
                messageHolder?.imageView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any view type other than the category becomes a MessageViewHolder, with the unread or read
     * layout chosen by type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_CATEGORY -> CategoryViewHolder(inflater.inflate(R.layout.item_message_category, parent, false))
        else -> MessageViewHolder(inflater.inflate(if (viewType == VIEW_TYPE_UNREAD_MESSAGE) R.layout.item_message_unread else R.layout.item_message_read, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Unlike getMessageAt, an out-of-range position throws here.
        return items[position].viewType
    }

    companion object {
        private const val VIEW_TYPE_READ_MESSAGE = 1
        private const val VIEW_TYPE_UNREAD_MESSAGE = 0
        private const val VIEW_TYPE_CATEGORY = 2
    }
}
