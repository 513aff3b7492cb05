/*
 * Shows a centered, untitled dialog with an HTML-formatted description of paid shifts and a close
 * button. The init block builds the whole dialog once, so show and dismiss only toggle it. show
 * logs a screen view on every call, even when the dialog is already visible. Both show and dismiss
 * swallow exceptions from the window calls.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

import ru.seltetia.android.pult.R

class PaidShiftsDescriptionDialog(private val context: Context) {
    var dialog: Dialog? = null
    private var descriptionView: TextView? = null

    init {
        dialog = Dialog(context, R.style.LightDialogTheme)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_paid_worker_description)
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        window?.attributes = params

        descriptionView = dialog?.findViewById(R.id.description)
        dialog?.findViewById<View>(R.id.close)?.setOnClickListener { dismiss() }

        val html = context.getString(R.string.paid_shift_descr_text)
        // On API 24 and above the fromHtml overload that takes a mode is used; older versions only
        // have the single-argument form.
        descriptionView?.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                html,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(html)
    }

    fun show() {
        Analytics.trackScreen(context, "PaidShiftsDescriptionDialog")
        runCatching {
            // Comparing with false also skips the call when dialog is null.
            if (dialog?.isShowing == false) {
                dialog?.show()
            }
        }
    }

    fun dismiss() {
        runCatching {
            dialog?.dismiss()
        }
    }
}
