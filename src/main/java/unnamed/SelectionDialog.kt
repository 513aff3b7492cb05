/*
 * Shows a single-choice list inside a ConfirmDialog, with a search field that is shown only for
 * long lists. Options are numbered by their position in the list given to setItems and handed to
 * SelectionAdapter, which keeps every item, a filtered and sorted view of them, and the selected
 * index. Typing in the search field refilters that view. Dismissing clears the search text, then
 * calls the caller's dismiss listener. The choice is read back through getSelectedIndex,
 * selectedIndex or consumeSelection, all of which return -1 when nothing is selected.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Builder settings go to the ConfirmDialog builder held here. buildDialog() builds that dialog
 * and attaches the adapter, so setters that reach `dialog` do nothing before it.
 */
class SelectionDialog(
    val context: Context,
) : DialogController {

    /**
     * The create, builder and newBuilder functions each make a new SelectionDialog and return its
     * builder; the dialog itself is reached only through build().
     */
    companion object Factory {

        fun create(ctx: Context) = SelectionDialog(
            ctx
        ).SelectionDialogBuilder()

        fun builder(ctx: Context) = create(ctx)

        fun newBuilder(ctx: Context) = create(ctx)
    }

    /**
     * Each setter writes either to the wrapped ConfirmDialog builder or to this SelectionDialog's
     * own fields, and returns the same builder so calls can be chained.
     */
    inner class SelectionDialogBuilder {

        fun build(): SelectionDialog = buildDialog()

        /**
         * Each string becomes an enabled option, and its list position becomes its index; for
         * example ["a", "b"] gives items with index 0 and 1.
         */
        fun setItemsFromStrings(items: List<String>): SelectionDialogBuilder {
            setItems(
                items.map { it -> SelectionOption(it) }
            )
            return this
        }

        fun setOptions(items: List<SelectionOption>): SelectionDialogBuilder {
            setItems(
                items
            )
            return this
        }

        fun setCancelable(canCancel: Boolean): SelectionDialogBuilder {
            builder.setDismissOnClick(canCancel)
            return this
        }

        fun setMessage(message: Int?): SelectionDialogBuilder {
            builder.setMessage(message)
            return this
        }

        fun setPositiveButton(
            resID: Int?,
            onClick: (() -> Unit)? = null,
        ): SelectionDialogBuilder {
            builder.setPositiveButton(
                resID,
                onClick
            )
            return this
        }

        /**
         * Kept on the outer dialog rather than passed to ConfirmDialog, because buildDialog
         * installs its own dismiss listener that clears the search text before invoking this one.
         */
        fun setOnDismissListener(onDismissListener: ((Dialog) -> Unit)?): SelectionDialogBuilder {
            this@SelectionDialog.onDismissListener = onDismissListener
            return this
        }

        fun setNegativeButton(
            resID: Int?,
            onClick: (() -> Unit)? = null,
        ): SelectionDialogBuilder {
            builder.setNegativeButton(
                resID,
                onClick
            )
            return this
        }

        fun setTitle(title: Int?): SelectionDialogBuilder {
            builder.setTitle(title)
            return this
        }

        // The same settings under the names other screens call them by.
        fun title(title: Int?) = setTitle(title)
        fun positiveButton(resID: Int?, onClick: (() -> Unit)? = null) = setPositiveButton(resID, onClick)
        fun negativeButton(resID: Int?, onClick: (() -> Unit)? = null) = setNegativeButton(resID, onClick)
        fun setNeutralButton(resID: Int?, onClick: (() -> Unit)? = null) = setPositiveButton(resID, onClick)
        fun setItems(items: List<String>) = setItemsFromStrings(items)
        fun setSelectionOptions(items: List<SelectionOption>) = setOptions(items)
        fun setDismissListener(onDismissListener: ((Dialog) -> Unit)?) = setOnDismissListener(onDismissListener)
    }

    inner class SelectionAdapter : RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder>() {

        inner class SelectionViewHolder(
            val binding: ItemRadioBinding,
        ) : RecyclerView.ViewHolder(binding.root) {

            init {
                // The listener is set once per holder, so the row position is looked up at click
                // time rather than captured at bind time, which keeps it right after refiltering.
                binding.root.setOnClickListener { it -> onItemClicked(
                    this@SelectionAdapter,
                    it
                ) }
            }

            private fun onItemClicked(
                adapter: SelectionAdapter,
                view: View,
            ) {
                // The position is -1 when the adapter is not attached to a list or the view has no
                // adapter position, and the click then changes nothing.
                var position = adapter.recyclerView?.getChildAdapterPosition(view) ?: -1
                if (position >= 0) {
                    val selectionItem = adapter.filteredItems.getOrNull(position)
                    // Clicks on disabled rows are ignored, so a disabled option cannot be selected
                    // by touch.
                    if ((selectionItem == null) || !selectionItem.enabled) {
                        return
                    }
                    // Finds the old selection's row before selectedId is overwritten, so both the
                    // old row (if visible under the filter) and the clicked row are redrawn.
                    var selectedFilteredPosition = -1
                    val iterator = adapter.filteredItems.withIndex().iterator()
                    while (iterator.hasNext()) {
                        val (index, value) = iterator.next()
                        if (value.index == adapter.getSelectedId()) {
                            selectedFilteredPosition = index
                            break
                        }
                    }
                    // Stores the item's original index, not its row in the filtered list. For
                    // example, if item 5 is shown in row 0, selectedId becomes 5, and the
                    // selection survives refiltering as long as item 5 stays visible.
                    adapter.setSelectedId(selectionItem.index)
                    if (selectedFilteredPosition != -1) {
                        adapter.notifyItemChanged(selectedFilteredPosition)
                    }
                    adapter.notifyItemChanged(position)
                }
            }

            /**
             * A null or disabled item keeps its radio button's space (INVISIBLE rather than GONE),
             * so the text stays aligned with the other rows. Its text is drawn at half opacity,
             * and a null item shows an empty string.
             */
            fun bind(selectionItem: SelectionItem?) {
                if ((selectionItem != null) && selectionItem.enabled) {
                    binding.radioButton.setChecked(
                        this@SelectionAdapter.getSelectedId() == selectionItem.index
                    )
                    binding.radioButton.setVisibility(View.VISIBLE)
                    binding.titleText.setAlpha(1.0f)
                } else {
                    binding.radioButton.setVisibility(View.INVISIBLE)
                    binding.titleText.setAlpha(0.5f)
                }
                binding.titleText.setText(selectionItem?.text ?: "")
            }
        }

        /**
         * Enabled items sort before disabled ones, because the arguments are swapped and true
         * compares greater than false. For example, compare(enabled, disabled) is
         * compareValues(false, true), which is negative. sortWith is stable, so items keep their
         * original order within each group.
         */
        inner class EnabledFirstComparator : Comparator<SelectionItem> {

            override fun compare(
                first: SelectionItem,
                second: SelectionItem,
            ): Int {
                return compareValues(
                    second.enabled,
                    first.enabled
                )
            }
        }

        /**
         * Original index of the selected item, or -1 when nothing is selected.
         */
        private var selectedId = -1
        /**
         * Every item in the order it was given; filteredItems holds the rows actually shown, and
         * adapter positions index into it.
         */
        private val allItems = ArrayList<SelectionItem>()
        private val filteredItems = ArrayList<SelectionItem>()
        /**
         * Recorded when the adapter is attached, so the click handler can turn a clicked view into
         * its adapter position.
         */
        private var recyclerView: RecyclerView? = null

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = recyclerView
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun getItemCount() = filteredItems.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): SelectionViewHolder {
            val inflate = ItemRadioBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
            )
            return SelectionViewHolder(
                inflate
            )
        }

        override fun onBindViewHolder(
            holder: SelectionViewHolder,
            position: Int,
        ) {
            holder.bind(filteredItems.getOrNull(position))
        }

        fun setSelectedId(id: Int) {
            selectedId = id
        }

        /**
         * Keeps items whose text contains the filter, ignoring case, so "ab" keeps both "Cabin"
         * and "ABC". A null or empty filter keeps every item.
         */
        fun filterItems(filter: String?) {
            filteredItems.clear()
            if ((filter != null) && filter.isEmpty().not()) {
                filteredItems.addAll(allItems.filter { it -> it.text.contains(
                        filter,
                        ignoreCase = true
                    ) })
            } else {
                filteredItems.addAll(allItems)
            }
            if (filteredItems.size > 1) {
                filteredItems.sortWith(EnabledFirstComparator())
            }
            // If the selected item is filtered out, the selection is dropped. It is not restored
            // when the filter is cleared later: selecting item 3 and then typing text that hides
            // it leaves selectedId at -1.
            if (selectedId != -1) {
                var found = false
                for (filteredItem in filteredItems) {
                    if (filteredItem.index == selectedId) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    selectedId = -1
                }
            }
            // A full refresh is used because both the contents and the order of the rows may have
            // changed.
            notifyDataSetChanged()
        }

        /**
         * Replaces all items and shows them unfiltered; any text still in the search field is not
         * reapplied here.
         */
        fun setItems(items: List<SelectionItem>) {
            allItems.clear()
            allItems.addAll(items)
            filterItems(
                null as String?
            )
        }

        fun getSelectedId() = selectedId
    }

    class SelectionOption(
        val text: String,
        val enabled: Boolean = true,
        private val badgeVisible: Boolean = false,
    )

    /**
     * index is the item's position in the list passed to setItems, independent of its current row.
     */
    class SelectionItem(
        val text: String,
        val index: Int,
        val enabled: Boolean,
    )

    /**
     * Null until buildDialog runs, so the calls that go through it return null or false until
     * then.
     */
    private var dialog: ConfirmDialog? = null
    private val adapter = SelectionAdapter()
    /**
     * Created with the dialog so the builder's setters have a target before buildDialog().
     */
    private var builder = ConfirmDialog.builder(
        context
    )
    private var onDismissListener: ((Dialog) -> Unit)? = null
    /**
     * Starts as null, so the first setItems always applies a visibility. Later calls touch the
     * view only when the value actually flips.
     */
    private var searchVisible: Boolean? = null
    private var searchField: EditText? = null

    fun buildDialog(): SelectionDialog {
        builder.setCustomView(R.layout.dialog_selection)
        builder.setDismissListener(
            object : (Dialog) -> Unit {

                override fun invoke(dialog: Dialog) {
                    clearSearchText()
                    onDismissListener?.invoke(dialog)
                }
            }
        )
        dialog = builder.build()
        // dialog?.dialog is the platform Dialog inside ConfirmDialog. A lookup returns null if the
        // layout lacks the id, and the steps that use it then do nothing.
        val recyclerView = dialog?.dialog?.findViewById<RecyclerView?>(R.id.recyclerView)
        searchField = dialog?.dialog?.findViewById<EditText?>(R.id.searchField)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        recyclerView?.setAdapter(adapter)
        recyclerView?.setNestedScrollingEnabled(false)
        (recyclerView?.getItemAnimator() as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        recyclerView?.addItemDecoration(
            DividerDecoration(
                DisplayUtils.intDpToPixels(
                    context,
                    8
                ),
                0
            )
        )
        // SRC_IN keeps the search icon's shape and replaces its color with the theme's secondary
        // text color.
        val loadDrawable =
            DrawableUtils.loadDrawable(context, R.drawable.ic_search)?.apply { colorFilter = PorterDuffColorFilter(ContextColors.resolveColor(context, R.attr.colorSecondaryText), PorterDuff.Mode.SRC_IN) }
        searchField?.setCompoundDrawablesWithIntrinsicBounds(loadDrawable, null, null, null)
        searchField?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
                // Empty implementation
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                // Every text change refilters the list. Clearing the text through clearSearchText
                // arrives here as "" and restores the full list.
                adapter.filterItems(
                    charSequence?.toString()
                )
            }
        })
        // setItems may run before buildDialog(), while searchField is still null, so the stored
        // visibility is applied here.
        updateSearchVisibility()
        return this
    }

    /**
     * Selection is cleared before the new items are set, so indexes from an older list do not
     * carry over. Ten or more items show the search field, while nine or fewer hide it.
     */
    fun setItems(items: List<SelectionOption>) {
        adapter.setSelectedId(-1)
        adapter.setItems(items.mapIndexed { index, option -> SelectionItem(option.text, index, option.enabled) })
        if (items.size >= 10) {
            if (searchVisible != true) {
                searchVisible = true
                updateSearchVisibility()
            }
        } else if (searchVisible != false) {
            searchVisible = false
            updateSearchVisibility()
        }
    }

    fun setMessage(text: String) = dialog?.setMessage(text)

    /**
     * No range check is made. An index matching no item leaves every row unchecked, yet
     * getSelectedIndex still returns it until a refilter resets it to -1.
     */
    fun setSelectedIndex(
        index: Int,
        updateAdapter: Boolean = true,
    ) {
        adapter.setSelectedId(index)
        if (updateAdapter) {
            adapter.notifyDataSetChanged()
        }
    }

    fun setTitle(title: String) = dialog?.setTitle(title)

    override fun clear() {
        dialog?.clear()
    }

    override fun isVisible() = dialog?.isVisible() == true

    /**
     * Any exception thrown while dismissing is swallowed, so this call does not throw to its
     * caller.
     */
    override fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (_: Exception) {
        }
    }

    fun resetSelection() {
        setSelectedIndex(
            -1,
            true
        )
    }

    /**
     * Setting "" fires the TextWatcher, which refilters so that every item is shown again.
     */
    fun clearSearchText() {
        searchField?.setText("")
    }

    fun getSelectedIndex() = adapter.getSelectedId()

    /**
     * The JvmName gives the getter a distinct JVM name, since getSelectedIndex() already uses the
     * name the property getter would get.
     */
    val selectedIndex: Int
        @JvmName("selectedIndexValue") get() = getSelectedIndex()

    fun setCheckedItem(index: Int) = setSelectedIndex(index)

    /** The selected index (-1 for none); the selection is cleared. */
    fun consumeSelection(): Int = getSelectedIndex().also { resetSelection() }

    /** Shows or hides the progress of a request the dialog's choice started. */
    fun setLoading(loading: Boolean) = dialog?.setProgressVisible(loading)

    fun setCancelableOnTouchOutside(cancelable: Boolean) {
        dialog?.dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * GONE removes the field from the layout entirely. This happens both when searchVisible is
     * false and while it is still null.
     */
    fun updateSearchVisibility() {
        searchField?.setVisibility(
            if (searchVisible == true) View.VISIBLE else View.GONE
        )
    }
}
