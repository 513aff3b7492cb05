/*
 * Shows chat items as bubbles: items owned by UserRole.DRIVER go on the right, all others on the
 * left, and on each side notes, photos and stored files get their own layout. getItemViewType
 * derives a code from the item's class and owner. onCreateViewHolder inflates the matching binding
 * for that code, and onBindViewHolder hands the item to that holder's bind. The private list
 * changes only through the add, remove, replace and update methods, and each is followed by the
 * matching notify call. Holders set their bubble background once when created and send clicks to
 * onItemClick, which needs the RecyclerView stored on attach to turn a view into an id.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView

class MessageListAdapter(
    private val context: Context,
    private val onClick: (id: Long) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Right-side (driver) codes are even and left-side codes are odd; each code maps to exactly
     * one holder class in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_LEFT_TEXT = 1
        private const val VIEW_TYPE_LEFT_IMAGE = 3
        private const val VIEW_TYPE_LEFT_ENTITY = 5

        private const val VIEW_TYPE_RIGHT_TEXT = 0
        private const val VIEW_TYPE_RIGHT_IMAGE = 2
        private const val VIEW_TYPE_RIGHT_ENTITY = 4
    }

    /**
     * Index in this list is the adapter position, so every mutation must be reported with the same
     * index or range.
     */
    private val messages = mutableListOf<ChatItem>()

    /**
     * Stays null until the adapter is attached; until then onItemClick ignores every click.
     */
    private var recyclerView: RecyclerView? = null

    private val inflater = LayoutInflater.from(context)

    /**
     * Colors and the corner radius are resolved once at construction and shared by all holders;
     * sentTint reads the same color resource as driverTint.
     */
    private val leftBubbleColor = ContextColors.color(context, R.color.bubble_left)
    private val rightBubbleColor = ContextColors.color(context, R.color.bubble_right)

    private val cornerRadius = context.resources.getDimension(R.dimen.bubble_corner)

    private val driverTextColor = ContextColors.color(context, R.color.text_green)
    private val driverTint = ContextColors.color(context, R.color.text_green_secondary)

    private val clientTextColor = ContextColors.color(context, R.color.text_blue)
    private val clientTint = ContextColors.color(context, R.color.text_blue_secondary)

    private val errorTint = ContextColors.color(context, R.color.status_error)
    private val sentTint = ContextColors.color(context, R.color.text_green_secondary)

    override fun getItemCount() = messages.size

    /**
     * Any ChatItem that is not a note, photo or stored file, such as a LocatedEvent, uses the text
     * layouts. For example, a PhotoItem owned by a client yields VIEW_TYPE_LEFT_IMAGE (3).
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return when (message) {
            is NoteItem -> if (message.owner == UserRole.DRIVER) VIEW_TYPE_RIGHT_TEXT else VIEW_TYPE_LEFT_TEXT
            is PhotoItem -> if (message.owner == UserRole.DRIVER) VIEW_TYPE_RIGHT_IMAGE else VIEW_TYPE_LEFT_IMAGE
            is StoredFile -> if (message.owner == UserRole.DRIVER) VIEW_TYPE_RIGHT_ENTITY else VIEW_TYPE_LEFT_ENTITY
            else -> if (message.owner == UserRole.DRIVER) VIEW_TYPE_RIGHT_TEXT else VIEW_TYPE_LEFT_TEXT
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_RIGHT_IMAGE -> RightImageHolder(ItemCardBinding.inflate(inflater, parent, false))
            VIEW_TYPE_LEFT_IMAGE -> LeftImageHolder(ImageBinding.inflate(inflater, parent, false))
            VIEW_TYPE_RIGHT_TEXT -> RightTextHolder(TextRightBinding.inflate(inflater, parent, false))
            VIEW_TYPE_LEFT_TEXT -> LeftTextHolder(TextBinding.inflate(inflater, parent, false))
            VIEW_TYPE_RIGHT_ENTITY -> RightEntityHolder(EntityRightBinding.inflate(inflater, parent, false))
            VIEW_TYPE_LEFT_ENTITY -> LeftEntityHolder(EntityBinding.inflate(inflater, parent, false))
            else -> RightTextHolder(TextRightBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * Image and entity holders are bound only when the item has the matching class. Text holders
     * accept any ChatItem and branch on its type inside bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]

        when (holder) {
            is RightTextHolder -> {
                holder.bind(message)
            }
            is RightImageHolder -> {
                if (message is PhotoItem) holder.bind(message)
            }
            is LeftImageHolder -> {
                if (message is PhotoItem) holder.bind(message)
            }
            is LeftTextHolder -> {
                holder.bind(message)
            }
            is RightEntityHolder -> {
                if (message is StoredFile) holder.bind(message)
            }
            is LeftEntityHolder -> {
                if (message is StoredFile) holder.bind(message)
            }
        }
    }

    fun addMessage(msg: ChatItem) {
        messages.add(msg)
        // The new item is the last one, so a list that held 5 items reports an insertion at index
        // 4.
        notifyItemInserted(messages.size - 1)
    }

    fun addMessages(msgs: List<ChatItem>) {
        // The start is read before addAll so the range begins at the first new item: 5 existing
        // plus 3 new reports (5, 3). An empty list reports a range of 0.
        val start = messages.size
        messages.addAll(msgs)
        notifyItemRangeInserted(start, msgs.size)
    }

    /**
     * Only the first item with this id is removed; an unknown id leaves the list and the view
     * unchanged.
     */
    fun removeById(id: Long) {
        val index = messages.indexOfFirst { it.id == id }
        if (index >= 0) {
            messages.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun updateMessages(list: List<ChatItem>) {
        // The callback holds a reference to this same mutable list, so the diff must be computed
        // before clear(); clearing first would make the old list look empty. Updates are
        // dispatched only after the new contents are in place, so rebinding reads the new items.
        val diffCallback = MessageDiffCallback(messages, list)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        messages.clear()
        messages.addAll(list)

        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Rebinds the row without changing data, for items whose fields were changed in place.
     */
    fun refreshById(id: Long) {
        val index = messages.indexOfFirst { it.id == id }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * Only client notes are rebound; their left-side text depends on the note's checked flag and
     * comment.
     */
    fun refreshClientMessages() {
        for ((index, message) in messages.withIndex()) {
            if (message is NoteItem && message.owner == UserRole.CLIENT) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Swaps in the first item with the same id. The position is kept and only that row is rebound;
     * an id not in the list is ignored.
     */
    fun replaceMessage(msg: ChatItem) {
        val index = messages.indexOfFirst { it.id == msg.id }
        if (index != -1) {
            messages[index] = msg
            notifyItemChanged(index)
        }
    }

    /**
     * The subtitle joins the uppercased extension and the formatted size with a space, dropping
     * empty parts. An extension of "pdf" becomes "PDF" followed by the size, and when both parts
     * are empty the subtitle is hidden. A null file shows the cloud outline icon.
     */
    private fun bindEntity(binding: ContentBinding, owner: UserRole, entity: StoredFile) {
        binding.titleView.text = entity.fileName
        binding.titleView.setTextColor(if (owner == UserRole.DRIVER) driverTextColor else clientTextColor)
        val fileDetails = listOf(
            // File extension
            entity.fileExtension.uppercase(),
            // Byte size
            ByteSizeFormatter.formatSize(entity.sizeBytes)
        ).filter { it.isNotEmpty() }.joinToString(" ")
        if (fileDetails.isNotEmpty()) {
            binding.subtitleView.visibility = View.VISIBLE
            binding.subtitleView.text = fileDetails
        } else {
            binding.subtitleView.visibility = View.GONE
        }
        binding.subtitleView.setTextColor(if (owner == UserRole.DRIVER) driverTint else clientTint)
        binding.selectedIcon.visibility = if (entity.selected) View.VISIBLE else View.GONE
        binding.fileIcon.setImageResource(
            if (entity.file == null) R.drawable.file_cloud_outline_24
            else R.drawable.file_outline_24
        )
    }

    /**
     * The delivery state is drawn as an icon on the time view. SENT and SENDING share sentTint,
     * and ERROR uses errorTint.
     */
    private fun setDeliveryIcon(view: FontableTextView, state: SendStatus) {
        when (state) {
            SendStatus.SENT -> {
                view.setDrawableResources(R.drawable.checkmark_done_2_outline_16)
                view.setDrawableTint(sentTint)
            }
            SendStatus.SENDING -> {
                view.setDrawableResources(R.drawable.spinner_2_24)
                view.setDrawableTint(sentTint)
            }
            SendStatus.ERROR -> {
                view.setDrawableResources(R.drawable.close_circle_outline_16)
                view.setDrawableTint(errorTint)
            }
        }
    }

    private fun onItemClick(view: View) {
        // Position is -1 when the adapter is not attached or the view no longer has an adapter
        // position; getOrNull also guards a position beyond the list.
        val position = recyclerView?.getChildAdapterPosition(view) ?: -1
        if (position == -1) return
        messages.getOrNull(position)?.id?.let(onClick)
    }

    /**
     * Items match only when class, owner and id are all equal. An item that changes type or owner
     * is therefore reported as a removal plus an insertion, which also lets its view type change.
     * Contents are compared with equals.
     */
    class MessageDiffCallback(
        private val oldList: List<ChatItem>,
        private val newList: List<ChatItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old.javaClass == new.javaClass && old.owner == new.owner && old.id == new.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

    }

    /**
     * The bubble background with a bottom-left tab is built once per holder, not on each bind.
     */
    inner class LeftTextHolder(val binding: TextBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.bubble.background = CornerTabDrawable(
                CornerTabDrawable.Gravity2.BOTTOM_LEFT,
                cornerRadius,
                leftBubbleColor
            )
            binding.root.setOnClickListener(::onItemClick)
        }

        fun bind(item: ChatItem) {
            binding.timeView.text = DateFormats.instance.shortTimeFormat.formatWithOffset(item.date)

            when (item) {
                is NoteItem -> {
                    // A checked note that has a comment shows the comment in place of its text.
                    if (item.checked && item.comment != null) {
                        binding.viewTvText.text = item.comment ?: ""
                    } else {
                        binding.viewTvText.text = item.text
                    }
                    // Clearing the drawable matters because a holder reused after a located event
                    // would otherwise keep the location icon.
                    binding.viewTvText.clearLeftDrawable()
                }
                is LocatedEvent -> {
                    binding.viewTvText.setText(R.string.location)
                    binding.viewTvText.setDrawableResources(R.drawable.location_outline_16)
                }
            }
        }

    }

    inner class LeftImageHolder(val binding: ImageBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Same bottom-left bubble as the text holder, but the click listener is set on
            // itemView.
            binding.bubble.background = CornerTabDrawable(
                CornerTabDrawable.Gravity2.BOTTOM_LEFT,
                cornerRadius,
                leftBubbleColor
            )
            itemView.setOnClickListener(::onItemClick)
        }

        fun bind(item: PhotoItem) {
            binding.timeView.text = DateFormats.instance.shortTimeFormat.formatWithOffset(item.date)
            binding.imageView.setImageBitmap(item.image)
        }

    }

    inner class RightTextHolder(val binding: TextRightBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.bubble.background = CornerTabDrawable(
                CornerTabDrawable.Gravity2.BOTTOM_RIGHT,
                cornerRadius,
                rightBubbleColor
            )
            binding.root.setOnClickListener(::onItemClick)
        }

        fun bind(item: ChatItem) {
            binding.viewTvTime.text = DateFormats.instance.shortTimeFormat.formatWithOffset(item.date)
            // Unlike the left side, right-side items show their delivery state next to the time,
            // and notes always show their own text.
            setDeliveryIcon(binding.viewTvTime, item.state)

            when (item) {
                is NoteItem -> {
                    binding.viewTvText.text = item.text
                    binding.viewTvText.clearLeftDrawable()
                }
                is LocatedEvent -> {
                    binding.viewTvText.setText(R.string.location)
                    binding.viewTvText.setDrawableResources(R.drawable.location_outline_16)
                }
            }
        }

    }

    inner class RightEntityHolder(val binding: EntityRightBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.bubble.background = CornerTabDrawable(
                CornerTabDrawable.Gravity2.BOTTOM_RIGHT,
                cornerRadius,
                rightBubbleColor
            )
            itemView.setOnClickListener(::onItemClick)
        }

        fun bind(entity: StoredFile) {
            binding.viewTvTime.text = DateFormats.instance.shortTimeFormat.formatWithOffset(entity.date)
            setDeliveryIcon(binding.viewTvTime, entity.state)
            bindEntity(binding.content, entity.owner, entity)
        }

    }

    inner class RightImageHolder(val binding: ItemCardBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The tab background goes on the container view, not on a bubble view as in the other
            // holders.
            binding.container.background = CornerTabDrawable(
                CornerTabDrawable.Gravity2.BOTTOM_RIGHT,
                cornerRadius,
                rightBubbleColor
            )
            itemView.setOnClickListener(::onItemClick)
        }

        fun bind(item: PhotoItem) {
            binding.viewTvTime.text = DateFormats.instance.shortTimeFormat.formatWithOffset(item.date)
            setDeliveryIcon(binding.viewTvTime, item.state)
            binding.imageView.setImageBitmap(item.image)
        }

    }

    inner class LeftEntityHolder(val binding: EntityBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.bubble.background = CornerTabDrawable(
                CornerTabDrawable.Gravity2.BOTTOM_LEFT,
                cornerRadius,
                leftBubbleColor
            )
            itemView.setOnClickListener(::onItemClick)
        }

        /**
         * There is no delivery icon on the left side; only the time and the shared file content
         * are bound.
         */
        fun bind(entity: StoredFile) {
            binding.timeView.text = DateFormats.instance.shortTimeFormat.formatWithOffset(entity.date)
            bindEntity(binding.content, entity.owner, entity)
        }


    }
}
