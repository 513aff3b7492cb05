package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A wheel of text items to pick one from (the extra time of a cargo order: hours, minutes). The
 * listener hears every selection, by the user or by setSelectedIndex.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    abstract class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String?) {}
    }

    private var items: List<String> = emptyList()
    private var listener: OnWheelViewListener? = null

    val seletedIndex: Int get() = value

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setOnValueChangedListener { _, _, newVal -> listener?.onSelected(newVal, items.getOrNull(newVal)) }
    }

    fun setItems(items: List<String>) {
        this.items = items
        // The displayed values must fit the range, so the old ones go before the range changes.
        displayedValues = null
        minValue = 0
        maxValue = (items.size - 1).coerceAtLeast(0)
        if (items.isNotEmpty()) displayedValues = items.toTypedArray()
    }

    fun setSelectedIndex(index: Int, notify: Boolean) {
        value = index.coerceIn(minValue, maxValue)
        if (notify) listener?.onSelected(value, items.getOrNull(value))
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }
}
