/*
 * Inflates a layout for a license plate with a number field, an optional region field and a
 * divider, coloring them from styled attributes with fallback colors and a fallback background.
 * setPlateNumber shows or hides the region and divider together, then marks every run of non-digit
 * characters in the number for a smaller text size. The child view references exist only after
 * initViews has inflated the layout.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import ru.seltetia.android.pult.R
import unnamed.ContextColors
import unnamed.SpannableBuilder

class LicensePlateView : LinearLayout {

    var numberView: FontableTextView? = null
    var regionView: FontableTextView? = null
    var divider: View? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context,
        attrs) {
        initViews(context, attrs, 0)
    }

    fun initViews(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.auto_number_widget, this, true)

        val root = findViewById<View>(R.id.root)
        numberView = findViewById(R.id.number)
        regionView = findViewById(R.id.region)
        divider = findViewById(R.id.divider)

        // defStyle is passed as both the default style attribute and style resource; the
        // constructor passes 0.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AutoNumberView, defStyle, defStyle)
        val textColor = ta.getColor(2, ContextColors.getColor(context, R.color.black_87))
        val dividerColor = ta.getColor(1, ContextColors.getColor(context, R.color.black_38))
        val backgroundId = ta.getResourceId(0, R.drawable.auto_number_background)
        numberView?.setTextColor(textColor)
        regionView?.setTextColor(textColor)
        divider?.setBackgroundColor(dividerColor)
        root.setBackgroundResource(backgroundId)
        ta.recycle()
    }

    fun setPlateNumber(number: String?, region: String?) {
        // An empty number, or a layout missing the number view, leaves every view unchanged,
        // including the region.
        if (number.isNullOrEmpty() || numberView == null) {
            return
        }
        if (!region.isNullOrEmpty()) {
            regionView?.text = region
            regionView?.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
        } else {
            regionView?.visibility = View.GONE
            divider?.visibility = View.GONE
        }
        // Collects each maximal run of non-digit characters, deduplicated, e.g. "A123BC" gives
        // {"A", "BC"}.
        val spansToCreate: HashSet<String> = HashSet()

        var word = ""
        for (c in number.toCharArray()) {
            if (Character.isDigit(c)) {
                if (word.isNotEmpty()) {
                    spansToCreate.add(word)
                    word = ""
                }
            } else {
                word += c
            }
        }

        if (word.isNotEmpty()) {
            spansToCreate.add(word)
        }
        // The collected runs get a size of 0.75 times the number view's text size, e.g. 40 px
        // becomes 30 px, and the spans are applied to the full number.
        SpannableBuilder(numberView!!)
            .addSpan(SpannableBuilder.size(spansToCreate.toTypedArray(), (numberView!!.textSize * 0.75f).toInt()))
            .applySpans(number)
    }
}
