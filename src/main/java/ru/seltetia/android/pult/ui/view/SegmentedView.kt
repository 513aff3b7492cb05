/*
 * Provides a horizontal row of equal-width text segments, one of which is highlighted as selected.
 * setItems rebuilds the row with addSegment and applies an initial selection. Tapping a segment
 * and set_selected both go through selectItem, which restyles the affected segments, records the
 * index and notifies the listener. Colours, padding and the selected background come from the
 * styled attributes read in init, which must run before any segment is added.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import unnamed.ContextColors
import ru.seltetia.android.pult.R

class SegmentedView : LinearLayout {
    /**
     * Index of the highlighted segment; selectItem uses it to know which segment to un-highlight.
     */
    private var selectedIndex: Int = 0
    private var textColor: Int = 0
    private var selectedTextColor = 0
    private var selectedBackground: Drawable? = null
    private var padding = 0
    private var itemWidth = -1
    private var listener: OnSegmentItemSelectedListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, R.style.SegmentedView)
    }

    fun addSegment(text: String) {
        val tv = FontableTextView(context, null, R.style.SegmentedView_Item)
        // Width MATCH_PARENT with weight 1 makes all segments share the row width equally.
        tv.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f)
        tv.setPadding(padding, padding, padding, padding)
        tv.gravity = Gravity.CENTER
        tv.text = text
        tv.setTextColor(textColor)
        tv.setOnClickListener { view ->
            val clickedIndex = indexOfChild(view)
            if (clickedIndex != -1) {
                if (clickedIndex != selectedIndex) {
                    selectItem(clickedIndex, true)
                }
            }
        }
        addView(tv)
    }


    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        orientation = HORIZONTAL

        val a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedView, defStyle, defStyle)


        // Styleable indices: 0 text colour, 4 selected text colour, 3 selected background (falling
        // back to a drawable resource), 1 segment padding and 2 item width.
        textColor = a.getColor(0, Color.parseColor("#333333"))
        selectedTextColor = a.getColor(4, Color.parseColor("#ffffff"))
        selectedBackground = a.getDrawable(3) ?: ContextColors.getDrawable(context, R.drawable.segment_selected_background)
        padding = a.getDimensionPixelSize(1, 0)
        itemWidth = a.getDimensionPixelSize(2, -1)
        a.recycle()
        if (isInEditMode) {
            setItems(listOf("1", "2", "3", "4", "5"))
        }
    }

    fun setItems(items: List<String>, selectIndex: Int = 0) {
        removeAllViews()
        for (item in items) {
            addSegment(item)
        }
        // The initial selection is programmatic, so the listener is told fromUser = false.
        set_selected(selectIndex)
        scrollTo(0, 0)
    }

    fun selectItem(index: Int, fromUser: Boolean) {
        // The index range check applies only to user selections; programmatic calls always
        // restyle, record the index and notify.
        if (!fromUser || index >= 0 && index < childCount) {
            for (i in 0 until childCount) {
                // The cast assumes every child was added by addSegment.
                val tv = getChildAt(i) as FontableTextView
                // Only the new and the previous selection are restyled, so the other segments keep
                // their current look.
                if (i == index) {
                    tv.setTextColor(selectedTextColor)
                    tv.background = selectedBackground
                } else if (i == selectedIndex) {
                    tv.setTextColor(textColor)
                    tv.setBackgroundResource(0)
                }
            }
            selectedIndex = index
            val listener = listener
            listener?.onSegmentSelected(this, index, fromUser)
        }
    }


    fun setOnSegmentItemSelectedListener(listener: OnSegmentItemSelectedListener) {
        this.listener = listener
    }

    fun get_selected(): Int {
        // Returns -1 when the row has no segments, whatever index is stored.
        return if (childCount > 0) selectedIndex else -1
    }

    fun set_selected(value: Int) {
        selectItem(value, false)
    }


    interface OnSegmentItemSelectedListener {
        fun onSegmentSelected(view: View, pos: Int, fromUser: Boolean)

    }
}
