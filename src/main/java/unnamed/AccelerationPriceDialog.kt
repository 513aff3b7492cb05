/*
 * Shows a modal dialog for editing an acceleration price, with step buttons and inline validation,
 * and passes the accepted amount back through onSave. show must be called before saving, because
 * it sets the discount, original and maximum prices that validateAndSave checks against and seeds
 * the input field. The dialog is built once in the field initializer, and the view lookups and
 * init block work on that instance, so every show reuses the same views.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.View
import android.widget.TextView
import tgf.ui.view.DigitInputEditText

class AccelerationPriceDialog(
        private val context: Context,
        private val onSave: (newPrice: Int) -> Unit
) {

    /**
     * These three stay zero until show runs.
     */
    private var maxPrice = 0
    private var originalPrice = 0
    private var clientDiscount = 0
    private val step = AppConfig.StepSettings.stepSize()

    private var dialog: ConfirmDialog? = ConfirmDialog.builder(context)
            .setCustomView(R.layout.dialog_accelerate_price)
            .setDismissOnClick(false)
            .setCancelable(false)
            .setNegativeButton(R.string.dlg_cancel_btn) {
                // The negative button is the one that validates and saves; the positive button
                // only closes.
                validateAndSave()
            }
            .setPositiveButton(R.string.dlg_close_btn) {
                dismissDialog()
            }
            .build()

    private val priceInput = dialog?.dialog?.findViewById<DigitInputEditText>(R.id.parking_price_edit)
    private val errorView = dialog?.dialog?.findViewById<TextView>(R.id.error_message)
    private val totalView = dialog?.dialog?.findViewById<TextView>(R.id.price_info)

    init {
        val minusView = dialog?.dialog?.findViewById<TextView>(R.id.accelerate_btn_plus)
        val plusView = dialog?.dialog?.findViewById<TextView>(R.id.accelerate_btn_minus)

        priceInput?.hint = "0"
        priceInput?.set_suffix(SessionTokenProvider.getToken())
        priceInput?.set_precision(PultSettings.getPayWaitingTariffs()?.pricePrecision ?: 0)
        // Any edit hides a previously shown error.
        priceInput?.set_on_changed_callback {
            errorView?.visibility = View.INVISIBLE
        }

        minusView?.text = "-$step"
        plusView?.text = "+$step"
        minusView?.setOnClickListener { priceInput?.addPrice(-step) }
        plusView?.setOnClickListener { priceInput?.addPrice(step) }
    }

    private fun validateAndSave() {
        val price = priceInput?.get_price() ?: 0
        // Checks run in this order, so a zero or negative price reports the zero error even when
        // it is also below originalPrice; only a price from originalPrice to maxPrice is saved.
        when {
            price <= 0 -> {
                errorView?.visibility = View.VISIBLE
                errorView?.setText(R.string.error_price_zero)
            }
            price < originalPrice -> {
                errorView?.visibility = View.VISIBLE
                errorView?.text = context.getString(R.string.accelerate_price_tip, NumberFormatter.Price(originalPrice).toDisplayString())
            }
            price > maxPrice -> {
                errorView?.visibility = View.VISIBLE
                errorView?.text = context.getString(R.string.accelerate_price_max_tip, NumberFormatter.Price(maxPrice).toDisplayString())
            }
            else -> {
                // The callback gets the entered price minus clientDiscount, e.g. 550 entered with
                // a discount of 100 sends 450.
                onSave.invoke(price - clientDiscount)
                dismissDialog()
            }
        }
    }

    fun show(typeAutoId: Int, orderPrice: Int, clientAccPrice: Int, driverAccPrice: Int) {
        Analytics.instance.trackScreen(context, "AccelerationEditPriceDialog")
        // Example: orderPrice 500 and clientAccPrice 400 give clientDiscount 100 and originalPrice
        // 500; maxPrice is 100 plus the coefficient-scaled discount rounded to step.
        clientDiscount = orderPrice - clientAccPrice
        originalPrice = orderPrice
        maxPrice = clientDiscount + NumberFormatter.roundToStep((clientDiscount * PultSettings.OptionSettings.getCarClassCoefficient(typeAutoId)).toInt(), step)
        // The driver's price wins when positive, so with no driver price the field starts at 100 +
        // 400 = 500.
        val price = if (driverAccPrice > 0) driverAccPrice else clientAccPrice
        priceInput?.set_price(clientDiscount + price)
        totalView?.text = context.getString(R.string.accelerate_label_total, NumberFormatter.Price(clientDiscount).toDisplayString())
        dialog?.clear()

        runDelayed(250) {
            priceInput?.set_selection_price(true)
            priceInput?.let { showKeyboard(it) }
        }
    }

    fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {
        }
    }
}
