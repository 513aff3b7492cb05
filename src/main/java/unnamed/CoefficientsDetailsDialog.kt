/*
 * Builds a centred dialog with no title once, at construction, and fills its three coefficient
 * views on each show call. Errors while showing or dismissing are caught and ignored, so the
 * values are still written when the window cannot appear.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import ru.seltetia.android.pult.ui.view.CommonCoefficientView
import ru.seltetia.android.pult.ui.view.LabelValueGapView

class CoefficientsDetailsDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private var increaseCoefficientView: LabelValueGapView? = null
    private var fixedPriceView: LabelValueGapView? = null
    private var commonCoefficientView: CommonCoefficientView? = null


    init {
        dialog = Dialog(context, R.style.CoefficientsDetailsDialog)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
        // The no-title request must come before setContentView, because Android rejects window
        // features requested after content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.pult_dialog_coefficients_detail)

        // The attributes are read, changed and assigned back so that the gravity change reaches
        // the window.
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        dialog?.window?.attributes = params

        // The increase coefficient goes into the view with id common_view and the fixed price into
        // coefficients_view.
        increaseCoefficientView = dialog?.findViewById(R.id.common_view)
        fixedPriceView = dialog?.findViewById(R.id.coefficients_view)
        commonCoefficientView = dialog?.findViewById(R.id.common_coeff_view)

        val close = dialog?.findViewById<View>(R.id.close_view)
        close?.setOnClickListener({ onCloseClick() })
    }

    fun show(hexoCoeff: Double, fixCoeff: Int, commonCoefficient: Float) {
        Analytics.trackScreen(context, "CoefficientsDetailsDialog")
        try {
            // A dialog already on screen is left as it is, and the values below are refreshed
            // either way.
            if (dialog?.isShowing == false) {
                dialog?.show()
            }
        } catch (ignore: Throwable) {
        }

        // Shown with two decimals, or as a whole number when it rounds to one: 1.5 gives "1.50" in
        // the default locale and 2.0 gives "2".
        increaseCoefficientView?.setLabelValue(context.getString(R.string.increase_coefficient), NumberFormatter2.formatDecimal(hexoCoeff, 2))
        fixedPriceView?.setLabelValue(context.getString(R.string.fixed_price_coefficient), NumberFormatter.Price(fixCoeff).toDisplayString())
        commonCoefficientView?.setCoefficient(commonCoefficient)
    }

    private fun onCloseClick() {
        dismiss()
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (ignore: Throwable) {
        }

    }
}
