/*
 * A Material switch that never changes itself from touch. It consumes every touch event, reports
 * short taps to a listener, and leaves the checked state to the caller through
 * setCheckedImmediately.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.materialswitch.MaterialSwitch

class NonSwipableSwitch(context: Context, attrs: AttributeSet) : MaterialSwitch(context, attrs) {

    private var tapListener: ((NonSwipableSwitch) -> Unit)? = null

    private val tapTimeout = 300
    private var lastPressTime: Long = 0

    // Consumes every touch; only a short tap notifies the listener, the switch never toggles by itself.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastPressTime = System.currentTimeMillis()
            }

            MotionEvent.ACTION_UP -> {
                // For example, a press at 1000 ms released at 1250 ms counts as a tap (250 < 300).
                // Released at 1300 ms, it does not.
                if (System.currentTimeMillis() - lastPressTime < tapTimeout) {
                    tapListener?.invoke(this)
                }
            }

            else -> {}
        }

        return true
    }

    fun setCheckedImmediately(checked: Boolean) {
        this.isChecked = checked
        // Skips the thumb animation so the new state shows at once.
        jumpDrawablesToCurrentState()
    }

    fun setOnTapListener(listener: (NonSwipableSwitch) -> Unit) {
        tapListener = listener
    }
}
