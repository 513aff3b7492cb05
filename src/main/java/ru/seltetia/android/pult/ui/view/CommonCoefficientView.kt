/*
 * Shows a multiplier label with an optional info icon, inflated through CoefficientViewBinding and
 * attached to this layout. The icon's starting visibility comes from the showInfoIcon attribute,
 * which defaults to visible; hideInfoIcon and showInfoIcon change it later.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import ru.seltetia.android.pult.R
import unnamed.CoefficientViewBinding
import unnamed.NumberFormatter2

class CommonCoefficientView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val binding: CoefficientViewBinding

    init {
        binding = CoefficientViewBinding.inflate(LayoutInflater.from(context), this, true)

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.CommonCoefficientView)

            val showInfoIcon = ta.getBoolean(R.styleable.CommonCoefficientView_showInfoIcon, true)

            binding.viewIcInfo.visibility = if (showInfoIcon) View.VISIBLE else View.GONE

            ta.recycle()
        }

        // The layout preview shows a sample value of 1.5.
        if (isInEditMode) {
            setCoefficient(1.5f)
        }
    }

    fun hideInfoIcon() {
        binding.viewIcInfo.visibility = View.GONE
    }

    fun showInfoIcon() {
        binding.viewIcInfo.visibility = View.VISIBLE
    }

    fun setCoefficient(coefficient: Float) {
        // Prefixes "x" to the number formatted by NumberFormatter2 with 2 as its second argument.
        binding.tvCoefficient.text = "x${NumberFormatter2.formatFloat(coefficient, 2)}"
    }
}
