/*
 * Shows a success or error result in one dialog that is built on the first call and then reused.
 * The icon and message views are found once after building and updated on each call.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

class ResultDialogHelper(private val context: Context) {
    private var dialog: ConfirmDialog? = null
    private var icon: ImageView? = null
    private var messageView: TextView? = null

    fun showResult(value: Boolean) {
        val ctx = context

        // The dialog is built only once, so later calls just swap the icon and text.
        if (dialog == null) {
            dialog = ConfirmDialog.newBuilder(ctx)
                    .setTitle(R.string.instruction)
                    .setCustomView(R.layout.dialog_stream_join_result)
                    .setPositiveButton(R.string.ok).build()

            icon = dialog?.dialog?.findViewById(R.id.icon)
            messageView = dialog?.dialog?.findViewById(R.id.message)
        }

        // A true value picks the done icon and join description, and false picks the error icon
        // and error text.
        icon?.setImageResource(if (value) R.drawable.ic_done_black_24dp else R.drawable.ic_error_black_24dp)
        messageView?.text = context.getString(if (value) R.string.stream_join_desc else R.string.stream_join_error)
        dialog?.clear()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
