/*
 * Badge that shows either a plain background shape or a text label, never both at once, on a
 * layout inflated at construction. Styled attributes choose the background resource and an
 * optional drawable for the text view. setBadgeText then picks which of the two is visible, and
 * hideAll hides both.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import ru.seltetia.android.pult.R

class BadgeView : FrameLayout {

    private var badgeBackground: View? = null
    private var badgeText: FontableTextView? = null

    /**
     * Only the attribute constructor exists, and it passes 0 as the default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.badge_view, this, true)
        badgeBackground = findViewById(R.id.bv_background)
        badgeText = findViewById(R.id.bv_text)

        val array = context.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyle, defStyle)
        // Without this attribute the background uses the accent circle shape; the text drawable is
        // applied only when it is set.
        val backgroundRes = array.getResourceId(1, R.drawable.shape_circle_accent)
        val textStyle = array.getDrawable(0)
        badgeBackground?.setBackgroundResource(backgroundRes)
        if (textStyle != null) {
            badgeText?.background = textStyle
        }
        array.recycle()

        if (isInEditMode) {
            setBadgeText()
        }
    }

    /**
     * Null or empty text shows the background shape alone; the layout editor calls this with no
     * text, so previews show that state.
     */
    fun setBadgeText(text: String? = null) {
        if (text.isNullOrEmpty()) {
            badgeText?.visibility = View.GONE
            badgeBackground?.visibility = View.VISIBLE
        } else {
            badgeText?.visibility = View.VISIBLE
            badgeText?.text = text
            badgeBackground?.visibility = View.GONE
        }
    }

    fun hideAll() {
        badgeBackground?.visibility = View.GONE
        badgeText?.visibility = View.GONE
    }
}
