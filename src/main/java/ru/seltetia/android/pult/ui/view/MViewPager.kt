/*
 * A ViewPager whose swiping can be turned off. With pagingEnabled false it neither intercepts nor
 * handles touches, so gestures can't change the page.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.jvm.JvmOverloads

class MViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : ViewPager(context, attrs) {

    /**
     * Affects touch only. Page changes made from code still apply.
     */
    var pagingEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (pagingEnabled) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (pagingEnabled) super.onTouchEvent(ev) else false
    }
}
