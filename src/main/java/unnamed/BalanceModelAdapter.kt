package unnamed

import android.content.Context
import ru.seltetia.android.pult.R

/**
 * The dialog of one balance line that is neither a cargo order nor an order group: its date, kind,
 * change, the balance before and after, and its note or order address.
 */
class BalanceModelAdapter(private val context: Context) {
    private var dialog: ConfirmDialog? = null

    fun bindModel(model: BalanceItem) {
        val timeZone = ServerTime.getDeviceTimeZone()
        val kind = when {
            model is CompletedOrderEntry -> context.getString(R.string.order)
            model.type == BalanceFilter.REFILL -> context.getString(R.string.balance_refill)
            model.type == BalanceFilter.WRITE_OFF -> context.getString(R.string.balance_write_off_title)
            else -> ""
        }
        val note = when (model) {
            is CompletedOrderEntry -> model.address
            is BalanceEntry -> model.note ?: ""
            else -> ""
        }
        val lines = listOf(
            DateFormats.getDateFormat().format(model.operationDate, timeZone) + ", " +
                DateFormats.getLongTimeFormat().format(model.operationDate, timeZone),
            kind,
            NumberFormatter.Price(model.amount).withSpaced(false).toDisplayString(),
            NumberFormatter.Price(model.previousBalance).withSpaced(false).toDisplayString() + " » " +
                NumberFormatter.Price(model.newBalance).withSpaced(false).toDisplayString(),
            note
        ).filter { it.isNotEmpty() }
        dialog?.dismiss()
        dialog = ConfirmDialog.builder(context)
            .setTitle(R.string.balance_balance_changing)
            .setMessage(lines.joinToString("\n"))
            .setNegativeButton(R.string.general_close)
            .build()
        dialog?.clear()
    }

    /** Closes the dialog (the screen is going away). */
    fun clear() {
        dialog?.dismiss()
    }
}
