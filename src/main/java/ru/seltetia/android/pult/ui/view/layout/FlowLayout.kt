package ru.seltetia.android.pult.ui.view.layout

import android.content.Context
import android.util.AttributeSet
import unnamed.FlowLayout2

/**
 * The flow layout as layouts and screens name it: [FlowLayout2], whose children keep the margins
 * their layout gives them (FlowLayout2 places children by their MarginLayoutParams).
 */
class FlowLayout(context: Context, attrs: AttributeSet?) : FlowLayout2(context, attrs) {
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams
}
