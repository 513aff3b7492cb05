/*
 * Shows a dialog for writing a support message and sends it. The Send button is set as the
 * negative button and calls submitMessage. Back is set as the positive button and calls dismiss.
 * submitMessage sends the text with messageTitle, city and cityType through
 * RequestSender.sendWithCache, showing progress until the reply arrives. Success closes the dialog
 * with a confirmation toast, and failure shows the default error toast. onConfirmListener is
 * passed as the dialog's dismiss listener, so it is tied to dismissal rather than to sending.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Activity
import android.widget.EditText

class MessageDialog(
    private val context: Activity,
    dialogTitle: String?,
    private val messageTitle: String,
    private val messageSubData: String?,
    private val city: Int,
    private val cityType: AppType?
) : DialogController {

    private var dialog: ConfirmDialog? = null
    private val messageEditText: EditText?

    var onConfirmListener: (() -> Unit)? = null

    init {
        // A null title falls back to the enter_message_text string.
        val title = dialogTitle ?: context.getString(R.string.enter_message_text)

        dialog = ConfirmDialog
                .newBuilder(context)
                .setCustomView(R.layout.dialog_send_message)
                .setTitle(title)
                .setNegativeButton(R.string.send, ::submitMessage)
                .setPositiveButton(R.string.back, ::dismiss)
                .setDismissListener { onConfirmListener?.invoke() }
                .setDismissOnClick(false)
                .build()

        // Null if the dialog or the field is absent, which is why every use of the field is
        // null-safe.
        messageEditText = dialog?.dialog?.findViewById(R.id.message)
    }

    override fun clear() {
        dialog?.clear()
        messageEditText?.setText("")

        // The keyboard is requested half a second after the field is emptied.
        runDelayed(500L) {
            messageEditText?.let(::showKeyboard)
        }
    }

    fun submitMessage() {
        val message = messageEditText?.text?.toString()

        // Null or empty text returns before progress is shown, so nothing is sent.
        if (message.isNullOrEmpty()) return

        dialog?.setProgressVisible(true)

        // Example: subdata "Order 5" and message "Hi" give "Order 5\nHi". Null or empty subdata
        // sends "Hi" alone.
        val subData = if (messageSubData.isNullOrEmpty()) "" else "$messageSubData\n"
        val resultMessage = "$subData$message"

        // Progress is turned off on both outcomes. Only a successful reply dismisses the dialog.
        RequestSender.sendWithCache(
                PultRequests.sendSupportMessage(messageTitle, resultMessage, city, cityType),
                onResponse = {
                    dialog?.setProgressVisible(false)
                    dismiss()
                    ToastHelper.showMessageRes(context, R.string.message_is_verified)
                },
                onError = { _, _ ->
                    dialog?.setProgressVisible(false)
                    ToastHelper.showError(context, ErrorCodes.ErrorInfo.defaultError())
                }
        )
    }

    override fun isVisible(): Boolean {
        return dialog?.isVisible() ?: false
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}
