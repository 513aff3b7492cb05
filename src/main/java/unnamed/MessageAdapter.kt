/*
 * Feeds a RecyclerView chat list from one flat items list in which date headers are interleaved
 * with own and other messages, each item carrying its view type. Messages enter through
 * setMessages, which loads a whole list and refreshes once, or addMessage, which appends and
 * announces each row; insertMessage decides when a header is needed. removeMessage and
 * updateMessageStatus edit that list in place and notify only the rows they touch. Message rows
 * report clicks by message id through onClick, which depends on the RecyclerView saved in
 * onAttachedToRecyclerView.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView
import java.util.Calendar

class MessageAdapter(private val context: Context, val onClick: (Long) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Saved on attach so a clicked row view can be mapped back to its adapter position.
     */
    private var recyclerView: RecyclerView? = null
    private open inner class Item(val viewType: Int)
    /**
     * View types are 0 for date headers, 1 for own messages and 2 for others; onCreateViewHolder
     * and getItemViewType both rely on these values.
     */
    private val myMessageType: Int = 1
    private val anotherMessageType: Int = 2
    private val categoryViewType: Int = 0
    private val items: ArrayList<Item> = arrayListOf()

    private val cornerRadius = context.resources.getDimension(R.dimen.bubbles_corner_radius)
    private val myBubbleColor = ColorResolver.getColor(context, R.color.bubble_mine)
    private val anotherBubbleColor = ColorResolver.getColor(context, R.color.bubble_another)

    fun addMessage(message: SupportMessage) {
        insertMessage(message, true)
    }

    // A date header is inserted whenever the day changes from the previous message
    private fun insertMessage(message: SupportMessage, notify: Boolean) {
        val day = message.date[Calendar.DAY_OF_YEAR]
        // Null when the list ends with a header, which also forces a new header.
        val lastDay = (items.lastOrNull() as? MessageItem)?.message
        // Both day-of-year and year are compared, so day 365 of one year followed by day 1 of the
        // next gets a header, and so does the same day-of-year in a later year.
        if (items.isEmpty()
            || lastDay == null
            || day != lastDay.date[Calendar.DAY_OF_YEAR]
            || message.date[Calendar.YEAR] != lastDay.date[Calendar.YEAR]) {
            items.add(DateItem(formatDateLabel(message.date)))
            if (notify) {
                // Each row is announced at the end of the list right after it is added;
                // setMessages passes false and calls notifyDataSetChanged once instead.
                notifyItemInserted(items.size - 1)
            }
        }
        items.add(MessageItem(if(message.isOwnMessage) myMessageType else anotherMessageType, message))
        if (notify) {
            notifyItemInserted(items.size - 1)
        }
    }

    private fun formatDateLabel(date: Calendar): String {
        // Every label starts with a space; days other than yesterday, today and tomorrow use the
        // app's date format.
        return when (DateUtils.getDayRelation(date)){
            DateUtils.DayRelation.TODAY -> " ${context.getString(R.string.today)}"
            DateUtils.DayRelation.TOMORROW -> " ${context.getString(R.string.tomorrow)}"
            DateUtils.DayRelation.YESTERDAY -> " ${context.getString(R.string.yesterday)}"
            else -> " " + DateFormats.getDateFormat().format(date.time)
        }
    }

    // Removes the message and drops its date header if no messages remain under it
    fun removeMessage(id: Long) {
        // Searching from the end means only the last row with a duplicate id is removed.
        val indexOfLast = items.indexOfLast { it is MessageItem && it.message.messageId == id }
        if (indexOfLast != -1) {
            items.removeAt(indexOfLast)
            notifyItemRemoved(indexOfLast)
            // After removeAt, indexOfLast holds the row that followed, so last and next are the
            // removed message's former neighbours.
            val last = items.getOrNull(indexOfLast - 1)
            val next = items.getOrNull(indexOfLast)
            if (last != null && last.viewType == categoryViewType && (next == null || next.viewType == categoryViewType)) {
                // The header sits just before the removed index, so it is removed and announced at
                // indexOfLast - 1.
                items.removeAt(indexOfLast - 1)
                notifyItemRemoved(indexOfLast - 1)
            }
        }
    }

    fun setMessages(data: List<SupportMessage>) {
        items.clear()
        for (message in data) {
            insertMessage(message, false)
        }
        notifyDataSetChanged()
    }

    fun updateMessageStatus(id: Long, status: MessageModel.MessageStatus) {
        items.forEachIndexed { index, item ->
            if (item is MessageItem && item.message.messageId == id) {
                // The status is written onto the stored SupportMessage itself, and every row with
                // that id is refreshed, not just the first.
                item.message.status = status
                notifyItemChanged(index)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the list bind nothing.
        val item = items.getOrNull(position) ?: return
        if (item is MessageItem) {
            // If the holder is not a MessageHolder, the safe cast gives null and every update
            // below is skipped.
            val holder = holder as? MessageHolder
            val message = item.message
            // Each status shows exactly one of the time, the sending indicator or the not-sent
            // icon; the time text is still filled in below even when hidden.
            when(message.status){
                MessageModel.MessageStatus.SENDING -> {
                    holder?.timeText?.visibility = View.GONE
                    holder?.notSentIcon?.visibility = View.GONE
                    holder?.sendingIcon?.visibility = View.VISIBLE
                }
                MessageModel.MessageStatus.SENT -> {
                    holder?.timeText?.visibility = View.VISIBLE
                    holder?.notSentIcon?.visibility = View.GONE
                    holder?.sendingIcon?.visibility = View.GONE
                }
                MessageModel.MessageStatus.NOT_SENT -> {
                    holder?.timeText?.visibility = View.GONE
                    holder?.notSentIcon?.visibility = View.VISIBLE
                    holder?.sendingIcon?.visibility = View.GONE
                }
            }
            holder?.messageText?.text = message.text
            holder?.timeText?.text = DateFormats.getShortTimeFormat().formatWithOffset(message.date)
        } else if (item is DateItem) {
            val holder = holder as? CategoryHolder
            holder?.titleView?.text = item.date
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 1 or 2 gets the date header layout.
        return when (viewType) {
            myMessageType -> MessageHolder(inflater.inflate(R.layout.item_my_message, parent, false), true)
            anotherMessageType -> MessageHolder(inflater.inflate(R.layout.item_another_message, parent, false), false)
            else -> CategoryHolder(inflater.inflate(R.layout.item_chat_date, parent, false))
        }
    }

    override fun getItemCount() = items.size
    /**
     * Positions outside the list report the own-message type.
     */
    override fun getItemViewType(position: Int): Int = items.getOrNull(position)?.viewType ?: myMessageType
    private inner class DateItem(val date: String) : Item(categoryViewType)
    private inner class MessageItem(viewType: Int, val message: SupportMessage) : Item(viewType)

    private inner class MessageHolder(view: View, isMyMessage: Boolean) : RecyclerView.ViewHolder(view) {
        val messageText: FontableTextView = view.findViewById(R.id.message_text)
        val timeText: FontableTextView = view.findViewById(R.id.time_text)
        val notSentIcon: View = view.findViewById(R.id.not_sent_icon)
        val sendingIcon = view.findViewById<View>(R.id.proggress_bar)
        init {
            // Own messages get a bubble with its tab at the bottom right in the mine colour; other
            // messages get the tab at the bottom left in the other colour.
            messageText.background = CornerTabDrawable(if (isMyMessage) CornerTabDrawable.Gravity2.BOTTOM_RIGHT else CornerTabDrawable.Gravity2.BOTTOM_LEFT, cornerRadius, if (isMyMessage) myBubbleColor else anotherBubbleColor)
            view.setOnClickListener {onItemClick(it)}
        }

        private fun onItemClick(item: View) {
            // Gives -1 when no RecyclerView is attached or the view is not its child; getOrNull
            // then gives null, and header rows also give no message, so only message rows call
            // onClick.
            val pos: Int = recyclerView?.getChildAdapterPosition(item) ?: -1
            val message: SupportMessage? = (items.getOrNull(pos) as? MessageItem)?.message
            if (message != null) {
                onClick(message.messageId)
            }
        }
    }

    private inner class CategoryHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<FontableTextView>(R.id.date_text)
    }
}
