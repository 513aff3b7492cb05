/*
 * Holds a single reusable error dialog with a retry button and a close button, together with the
 * callbacks those buttons run. show builds the dialog on its first call and returns that same
 * instance afterwards. Because the buttons read the builder's callback fields at click time, a
 * callback set later still applies. The cancelable flag only takes effect if it is set before the
 * first show.
 */
package unnamed

import android.content.Context
import ru.seltetia.android.pult.R

class ConfirmDialogBuilder(val context: Context) {
    private var dialog: ConfirmDialog? = null

    private var repeatCallback: (() -> Unit)? = null
    private var negativeCallback: (() -> Unit)? = null

    private var cancelable = true

    fun setNegativeCallback(onNegativeClick: () -> Unit): ConfirmDialogBuilder {
        negativeCallback = onNegativeClick
        return this
    }

    fun show(repeatCallback: () -> Unit): ConfirmDialog? {
        this.repeatCallback = repeatCallback

        if (dialog == null) {
            dialog =
                    ConfirmDialog
                            .create(context)
                            .setTitle(R.string.error_title)
                            .setMessage(R.string.error_something_went_wrong)
                            .setPositiveButton(R.string.confirm_dialog_try_again) {
                                // Reads the field when the button is clicked, so the callback from
                                // the most recent show call runs, not the one in place when the
                                // dialog was built.
                                this@ConfirmDialogBuilder.repeatCallback?.invoke()
                            }
                            .setNegativeButton(R.string.close_str) {
                                this@ConfirmDialogBuilder.negativeCallback?.invoke()
                            }
                            .setCancelable(cancelable)
                            .build()
        }

        dialog?.clear()
        return dialog
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // ошибки закрытия диалога игнорируются
        }
    }

    fun setCancelable(cancelable: Boolean): ConfirmDialogBuilder {
        this.cancelable = cancelable
        return this
    }
}
