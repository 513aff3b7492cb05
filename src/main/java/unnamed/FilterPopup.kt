/*
 * Shows a FilterGroup's items as a two-column grid in a focusable PopupWindow placed at an anchor
 * view, with a field for renaming the group. show binds the group into selectedItem, which the
 * adapter reads for every row. Tapping a row reports its option through onItemClick and closes the
 * popup. The toggle button switches to edit mode, where rows show remove buttons instead of
 * badges. Leaving edit mode, by toggle or by dismissal, writes the typed name into the group and
 * calls onEdited.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.BadgeView
import ru.seltetia.android.pult.ui.view.FontableTextView
import unnamed.ProfileMenuAdapter.FilterGroup

class FilterPopup(
    private val activity: Activity,
    private val onEdited: () -> Unit,
    private val onItemClick: (BadgeItem) -> Unit
) {
    private val adapter = FilterAdapter()
    private val inflater = LayoutInflater.from(activity)
    private val spanCount = 2
    private val popup = PopupWindow(activity).apply {
        setContentView(
            LayoutInflater.from(activity).inflate(
                R.layout.popup_invert, null
            )
        )
        isFocusable = true
        setOnDismissListener {
            // Dismissing mid-edit still saves the name; editing is cleared through its setter
            // first, which disables the field and rebinds the rows.
            if (editing) {
                editing = false

                commitInput()
            }
        }
    }

    private var selectedItem: FilterGroup? = null

    private var inputField: EditText? = null
        /**
         * Init blocks run in declaration order, so popup and adapter must be declared above these
         * lookups.
         */
        init {
            inputField = popup.contentView.findViewById(R.id.input_field)
            inputField?.isEnabled = false
        }

    private var list: RecyclerView? = null
        init {
            list = popup.contentView.findViewById(R.id.list)
            list?.layoutManager = GridLayoutManager(activity, spanCount)
            list?.adapter = adapter
        }

    private var toggleButton: ImageView? = null
        init {
            toggleButton = popup.contentView.findViewById(R.id.toggle_btn)
            toggleButton?.setOnClickListener {
                // Only a switch out of edit mode commits; switching to true just enables the field
                // and opens the keyboard.
                if (editing) {
                    commitInput()
                }

                editing = !editing
            }
        }

    private var editing: Boolean = false
        set(value) {
            field = value
            toggleButton?.setImageResource(
                if (value) R.drawable.ic_done else R.drawable.done
            )

            inputField?.isEnabled = value

            if (value) {
                inputField?.let { showKeyboard(it) }
            }

            // Every row depends on editing for its badge and its remove button, so all rows are
            // rebound.
            adapter.notifyDataSetChanged()
        }

    init {
        popup.setBackgroundDrawable(ColorDrawable())
        popup.animationStyle = R.style.filter_window_anim
    }

    private fun commitInput() {
        inputField?.text?.toString()?.let {
            // An empty field keeps the old name, but onEdited is still called.
            if (it.isNotEmpty()) {
                selectedItem?.name = it
            }
        }

        onEdited()
    }

    private fun selectItem(view: View) {
        // In edit mode a row tap selects nothing, though the click handler still dismisses, which
        // commits the name.
        if (editing) return

        val index = list?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
        if (index >= 0) {
            selectedItem?.items?.getOrNull(index)?.let { onItemClick(it.option) }
        }
    }

    fun dismiss() {
        popup.dismiss()
    }

    fun show(anchor: View, item: FilterGroup) {
        // The dismiss listener commits a pending edit to the previous group here, before
        // selectedItem switches.
        if (popup.isShowing) {
            popup.dismiss()
        }

        selectedItem = item

        inputField?.setText(item.name)
        adapter.notifyDataSetChanged()

        val itemList = item.items
        val count = itemList.size
        // An empty group is not shown, although the name field and the selection were already
        // updated.
        if (count <= 0) return
        val onScreen = IntArray(2)
        anchor.getLocationOnScreen(onScreen)

        val params = list?.layoutParams
        // With spanCount 2, five or more items get the two-row height and four or fewer get the
        // one-row height.
        params?.height = if (count > spanCount * 2) {
            activity.resources.getDimension(R.dimen.chip_2_row_height)
        } else {
            activity.resources.getDimension(R.dimen.chip_1_row_height)
        }.toInt()
        list?.layoutParams = params

        try {
            popup.contentView?.apply {
                val screenUtils = DisplayUtils.instance
                val screen = screenUtils.getScreenSize(activity)
                measure(screen.y, screen.x)

                // Open above the anchor when the popup would reach the bottom of the screen
                val height = measuredHeight
                val offset = screenUtils.intDpToPixels(activity, 30)
                val bottom = onScreen[1] + height
                // Example: anchor top at y 1500, content 400 px tall, screen height 1920, offset
                // 90 px; 1900 ≥ 1830, so the popup opens at y 1100.
                if (bottom >= screen.y - offset) {
                    onScreen[1] -= height
                }
                popup.showAtLocation(this,
                    Gravity.NO_GRAVITY,
                    onScreen[0],
                    onScreen[1]
                )
            }
        } catch (exception: Exception) {
        }
    }

    inner class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val item = selectedItem?.items?.getOrNull(position)
            val icon = item?.option?.icon ?: 0
            holder.icon.setImageResource(icon)

            val text = item?.option?.titleRes ?: 0
            holder.label.setText(text)

            // Badges appear only outside edit mode, and only where hasBadge is set.
            if (item != null && item.hasBadge && !editing) {
                holder.badge.setBadgeText()
            } else {
                holder.badge.hideAll()
            }

            holder.actionButton.visibility = if (editing) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val view = inflater.inflate(R.layout.item_filter, parent, false)
            return FilterViewHolder(view)
        }

        override fun getItemCount() = selectedItem?.items?.size ?: 0

        inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon = itemView.findViewById<ImageView>(R.id.icon)
            val label = itemView.findViewById<FontableTextView>(R.id.label)
            val badge = itemView.findViewById<BadgeView>(R.id.badge)
            val actionButton = itemView.findViewById<View>(R.id.action_button)

            init {
                actionButton.setOnClickListener {
                    val index = list?.getChildAdapterPosition(itemView) ?: RecyclerView.NO_POSITION
                    // Removal edits the group's own list; deleting the last item closes the popup,
                    // otherwise the row animates out.
                    if (index != RecyclerView.NO_POSITION) {
                        selectedItem?.items?.removeAt(index)
                        if (itemCount <= 0) {
                            dismiss()
                        } else {
                            notifyItemRemoved(index)
                        }
                    }
                }

                itemView.setOnClickListener {
                    selectItem(it)
                    dismiss()
                }
            }
        }
    }
}
