/*
 * Shows a reusable loading dialog with an optional message, a 0 to 100 percent label and an
 * optional close button. The Dialog is created on the first show and kept, so layout, view lookup
 * and close-button wiring happen only once, while later show calls only update the message and
 * show the dialog again if it is hidden. Message and progress views are held through
 * WeakReference, and updates do nothing once they are gone.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import java.lang.ref.WeakReference
import ru.seltetia.android.pult.ui.view.FontableTextView

class LoadingDialog {
    private var onCancelListener: (() -> Unit)? = null
    var dialog: Dialog? = null
    var messageView: WeakReference<TextView>? = null
    var progressView: WeakReference<FontableTextView>? = null

    fun setOnCancelListener(listener: () -> Unit) {
        onCancelListener = listener
    }

    fun setMessage(message: String) {
        val msgView = messageView?.get()
        msgView?.visibility = View.VISIBLE
        msgView?.text = message
    }

    fun setProgress(progress: Int) {
        var progressValue = progress
        // Clamps to 0..100, so 150 shows "100%" and -5 shows "0%".
        if (progressValue > 100)
            progressValue = 100
        else if (progressValue < 0)
            progressValue = 0
        val progView = progressView?.get()
        progView?.visibility = View.VISIBLE
        progView?.text = "$progressValue%"
    }

    fun show(ctx: Context, @StringRes resText: Int, cancelable: Boolean = false) {
        val message = ctx.getString(resText)
        show(ctx, message, cancelable)
    }

    fun show(
            ctx: Context,
            message: String,
            cancelable: Boolean = false
    ) {

        if (dialog == null) {
            dialog = Dialog(ctx, R.style.GreyDimDialogStyle)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.attributes?.windowAnimations = R.style.GreyDimDialogAnimation

            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back and outside taps never cancel; the close button is the only way for the user to
            // cancel.
            dialog?.setCancelable(false)
            dialog!!.setContentView(R.layout.dialog_simple_loading)
            messageView = WeakReference(dialog!!.findViewById<View>(R.id.loading_text) as TextView)
            progressView = WeakReference(dialog!!.findViewById<View>(R.id.loading_progress) as FontableTextView)

            // Only the first call's cancelable flag counts, and the button also needs a non-empty
            // message.
            if (cancelable && message.isNotEmpty()) {
                val btn = dialog!!.findViewById<View>(R.id.loading_close_btn)
                btn?.visibility = View.VISIBLE
                btn.setOnClickListener {
                    dismissDialog()
                    // Dismisses before notifying the listener.
                    onCancelListener?.invoke()
                }
            }
        }

        if (message.isNotEmpty()) {
            setMessage(message)
        } else {
            // An empty message hides the text view instead of showing it blank.
            messageView?.get()?.visibility = View.GONE
        }

        // Exceptions from showing are swallowed, as in dismissDialog.
        try {
            if (dialog?.isShowing == false) {
                dialog?.show()
            }
        } catch (e: Exception) {
        }

    }


    fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // ignore
        }
    }
}
