/*
 * Wraps a ConfirmDialog built with a single positive button, which defaults to the close text.
 * PopupDialogBuilder forwards title, message and custom view straight to the ConfirmDialog
 * builder, keeps only the button text itself, and applies it at build.
 */
package unnamed

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import ru.seltetia.android.pult.R

/** An information popup: a title, a message or a view of its own, and one button that closes it. */
class PopupDialog private constructor(private val dialog: ConfirmDialog?) {

    /** Shows the popup, as ConfirmDialog.clear does. */
    fun clear() {
        dialog?.clear()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    class PopupDialogBuilder(context: Context) {
        private val builder = ConfirmDialog.builder(context)
        @StringRes
        private var button = R.string.close

        fun setTitle(@StringRes title: Int) = apply { builder.setTitle(title) }

        fun title(@StringRes title: Int) = setTitle(title)

        fun setMessage(@StringRes message: Int) = apply { builder.setMessage(message) }

        fun message(@StringRes message: Int) = setMessage(message)

        fun setCustomView(@LayoutRes layout: Int) = apply { builder.setCustomView(layout) }

        fun setButton(@StringRes text: Int) = apply { button = text }

        /**
         * The button text is applied only here, so the last setButton before build wins, and a
         * call after build has no effect.
         */
        fun build() = PopupDialog(builder.setPositiveButton(button).build())

        companion object {
            fun newBuilder(context: Context) = PopupDialogBuilder(context)
        }
    }

    companion object {
        fun builder(context: Context) = PopupDialogBuilder(context)
    }
}
