/*
 * Shows a push notice in a centered, transparent dialog with no title bar, holding a title, a
 * message and an optional action button. showMessage stores the NoticeItem as pendingMessage,
 * shows the dialog if it is hidden, then fills its views. Pressing the action button opens
 * OrderDocumentsActivity for the pending message's order and document type, then dismisses the
 * dialog; the close view only dismisses it. Every dismissal runs the callback registered through
 * onDismiss(callback).
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView

class PushMessageDialog(private val context: Context) {
    private var actionButton: BaseButton? = null
    /**
     * Created at construction and wired up by the init block, so its views exist before
     * showMessage is first called.
     */
    private var dialog: Dialog? = Dialog(context, R.style.TransparentDialog)
    private var messageView: FontableTextView? = null
    private var onDismissCallback: (() -> Unit)? = null

    private var pendingMessage: NoticeItem? = null
    private var titleView: FontableTextView? = null

    init {
        dialog?.also { dialog ->
            val window = dialog.window

            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.windowAnimations = R.style.DialogFadeAnimation
            // Requested before setContentView, because Android requires window features to be set
            // before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setContentView(R.layout.dialog_push_message)
            // Fires on both the close path and the action path, since both end in dismissDialog.
            dialog.setOnDismissListener { onDismiss(it) }

            val layoutParams = window?.attributes
            layoutParams?.gravity = Gravity.CENTER
            window?.attributes = layoutParams

            // These lookups give null if the layout lacks the id, and every later use goes through
            // a safe call.
            this.titleView = dialog.findViewById(R.id.noticeTitle)
            this.messageView = dialog.findViewById(R.id.noticeMessage)
            this.actionButton = dialog.findViewById(R.id.noticeAction)

            dialog.findViewById<View>(R.id.noticeClose)?.setOnClickListener { onClose(it) }
            this.actionButton?.setOnClickListener { onAction(it) }
        }
    }

    private fun onDismiss(di: DialogInterface?) {
        onDismissCallback?.invoke()
    }

    private fun onClose(v: View?) {
        dismissDialog()
    }

    private fun onAction(v: View?) {
        openOrderDocuments()
        dismissDialog()
    }

    /**
     * Returns this so the registration can be chained after construction. A later call replaces
     * the earlier callback.
     */
    fun onDismiss(callback: () -> Unit): PushMessageDialog {
        this.onDismissCallback = callback
        return this
    }

    fun dismissDialog() {
        // Any exception thrown by dismiss is swallowed, so closing the dialog never throws to the
        // caller.
        try {
            dialog?.dismiss()
        } catch (ignored: Exception) {
        }
    }

    fun openOrderDocuments() {
        val message = this.pendingMessage
        // Requires a positive order id and a positive document id. Example: resend_doc_id 3 opens
        // documents only if some DocType has docId 3; otherwise nothing happens.
        if (message != null && message.id_order > 0 && message.resend_doc_id > 0) {
            // Находим DocType по docId
            val docType = OrderDocumentsPresenter.DocType.values().find { docType -> docType.docId == message.resend_doc_id }
            if (docType != null) {
                OrderDocumentsActivity.start(
                    context,
                    message.id_order,
                    listOf(docType)
                )
            }
        }
    }


    fun showMessage(message: NoticeItem) {
        Analytics.trackScreen(context, "PreviewPushMessageDialog")
        this.pendingMessage = message

        try {
            // Calls show only when the dialog is not already showing, so a second message just
            // updates the views of the open dialog.
            dialog?.takeIf { !it.isShowing }?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An empty title falls back to the Notice string.
        titleView?.text = message.title.takeIf { it.isNotEmpty() } ?: context.getString(R.string.Notice)

        // Показываем сообщение как обычный текст
        messageView?.text = message.text


        // Because the dialog is reused, the button is hidden again when the bit is clear, undoing
        // VISIBLE left by an earlier message.
        if (BitOps.isBitSet(message.options, AppConfig.FlagPair.one)) {
            actionButton?.visibility = View.VISIBLE
            actionButton?.set_text(R.string.action_open)
        } else {
            actionButton?.visibility = View.GONE
        }
    }

}
