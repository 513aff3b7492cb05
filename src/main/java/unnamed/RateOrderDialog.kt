package unnamed

import android.app.Activity
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.RateBarView

/**
 * Asks the driver to rate the client of a finished order (the server's rating request, shown by
 * DialogWrapper): stars, then the mark is sent. onRated gets the order id once it is taken.
 */
class RateOrderDialog(private val activity: Activity, private val onRated: (Long) -> Unit) : BaseDialog {

    private var dialog: ConfirmDialog? = null
    private var dismissCallback: (() -> Unit)? = null

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    fun showForOrder(orderId: Long) {
        dialog?.dismiss()
        val rateBar = RateBarView(activity)
        val padding = BitmapUtils.instance.dpToPx(activity, 16)
        rateBar.setPadding(padding, padding, padding, padding)
        dialog = ConfirmDialog.builder(activity)
            .setTitle(R.string.rate_client_title)
            .setCustomView(rateBar)
            .setPositiveButton(R.string.rate_client_send) {
                val rating = rateBar.get_rating()
                if (rating > 0) RatingDialog.send(activity, orderId, rating) { onRated(orderId) }
            }
            .setNegativeButton(R.string.cancel)
            .setDismissListener { dismissCallback?.invoke() }
            .build()
        dialog?.show()
    }

    override fun isVisible(): Boolean = dialog?.isVisible() == true

    override fun dismiss() {
        dialog?.dismiss()
    }

    override fun clear() {
        dialog?.show()
    }
}
