/*
 * Runs one reusable dialog where the user enters a sum to exchange a pool product for money. show
 * builds the dialog and finds its views on the first call only, then refreshes the product,
 * balance text and input on every call. The apply button runs validateAmount, which either puts an
 * error under the input or passes the product id and sum to onPay. Turning off dismiss-on-click
 * keeps the dialog open until dismiss is called.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

class BalanceDialogController(val context: Context,
                              private val onPay: (productId: Int, sum: Int) -> Unit,
                              val onCanceled: () -> Unit)
{
    /**
     * Built on the first show and reused afterwards, so the view lookups and the text watcher are
     * set up only once.
     */
    private var dialog: ConfirmDialog? = null

    private var product: OrderPoolData.PoolProduct? = null

    /**
     * Amount that must stay on the balance after paying; zero or less turns that check off in
     * validateAmount.
     */
    private var minBalance = 0

    private var balanceView: TextView? = null
    private var productNameView: TextView? = null
    private var amountLayout: TextInputLayout? = null
    private var amountInput: EditText? = null
    private var hintView: TextView? = null

    fun show(product: OrderPoolData.PoolProduct, minBalance: Int) {
        if (dialog == null) {
            dialog = ConfirmDialog.builder(context)
                .setTitle(R.string.exchange_for_money)
                .setLayoutRes(R.layout.view_add_balance)
                .setPositiveButton(R.string.generic_apply) { validateAmount() }
                .setNegativeButton(R.string.generic_cancel) { onCanceled() }
                .setCancelable(false)
                .setDismissOnClick(false)
                .build()

            dialog?.dialog?.run {
                balanceView = findViewById(R.id.block_balance) as TextView?
                productNameView = findViewById(R.id.block_product_name) as TextView?
                amountLayout = findViewById(R.id.block_amount) as TextInputLayout?
                amountInput = findViewById(R.id.input) as EditText?

                hintView = findViewById(R.id.hint) as TextView?
                hintView?.text = SessionTokenProvider.getToken()
            }

            amountInput?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any edit clears an earlier validation error and brings back the hint, which
                    // validateAmount hides while an error shows.
                    amountLayout?.error = null
                    hintView?.visibility = View.VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        // validateAmount reads these when the button is pressed, so they must be set on every
        // show, not only the first.
        this.product = product
        this.minBalance = minBalance

        balanceView?.text = Price(AccountManager.getDriverBalance().balance).toDisplayString()
        productNameView?.text = product.name
        amountInput?.setText("")

        // Delayed so the keyboard is requested after the dialog has had time to appear;
        // amountInput is read again when the delay ends.
        Handler().postDelayed({ amountInput?.let { showKeyboard(it) } }, 500)

        dialog?.clear()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun disableButtons() {
        dialog?.setProgressVisible(false)
    }

    fun enableButtons() {
        dialog?.setProgressVisible(true)
    }

    /**
     * Checks run in order and the first match wins. A missing product closes the dialog. A
     * non-number or a sum of zero or less gets one error, and a sum above the balance gets
     * another. With balance 1000, minBalance 300 and limit 900, a sum of 800 fails because 800 +
     * 300 exceeds 1000, and the error names min(900, 1000 - 300) = 700.
     */
    private fun validateAmount() {
        val product = product
        val enteredSum = amountInput?.text?.toString()?.toIntOrNull()
        val balance = AccountManager.getDriverBalance().balance

        if (product == null) {
            dismiss()
        } else if (enteredSum == null || enteredSum <= 0) {
            amountLayout?.error = context.getString(R.string.settings_error_invalid_price)
        } else if (enteredSum > balance) {
            amountLayout?.error = context.getString(R.string.settings_error_not_enough_money)
        } else if ((enteredSum <= product.limit) && (minBalance <= 0 || enteredSum + minBalance <= balance)) {
            onPay(product.id, enteredSum)
        } else {
            val balanceWithMinimum = balance - minBalance
            val cardLimit = Math.min(product.limit, balanceWithMinimum)

            amountLayout?.error = context.getString(R.string.exchange_error_balance, Price(cardLimit).toDisplayString())
        }

        // The hint shows only when no error is set, so the two never appear together.
        hintView?.visibility = if (amountLayout?.error != null) View.GONE else View.VISIBLE
    }

}
