package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import ru.seltetia.android.pult.R

/**
 * Sends the driver's mark for an order's client, picked on the order's row, after the driver
 * confirms it. onRated gets the order id once the server has taken the mark.
 */
class RatingDialog(private val context: Context, private val onRated: (Long) -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private var dialog: ConfirmDialog? = null

    fun rate(orderId: Long, rating: Int) {
        dismiss()
        dialog = ConfirmDialog.builder(context)
            .setTitle(R.string.rate_client_title)
            .setMessage(context.getString(R.string.rate_client_confirm, rating))
            .setPositiveButton(R.string.rate_client_send) { send(context, orderId, rating) { onRated(orderId) } }
            .setNegativeButton(R.string.cancel)
            .build()
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        /** Sends the mark; on success the order can't be rated again and onDone runs on the main thread. */
        fun send(context: Context, orderId: Long, rating: Int, onDone: () -> Unit) {
            val handler = Handler(Looper.getMainLooper())
            RequestSender.send(PultRequests.OrderApi.rateClient(orderId, rating), { response ->
                handler.post {
                    if (response.optInt("status", 1) == 1) {
                        RatingPolicy.markRated(orderId)
                        ToastHelper.showMessageRes(context, R.string.rate_client_sent)
                        onDone()
                    } else {
                        ToastHelper.showErrorMessage(context, response.optString("custom_msg"))
                    }
                }
            }, { _, _ ->
                handler.post { ToastHelper.showError(context, ApiErrors.connectionError()) }
            })
        }
    }
}
