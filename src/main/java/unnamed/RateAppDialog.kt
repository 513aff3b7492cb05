/*
 * Runs a non-cancelable rating dialog. A rating below 4 reveals the feedback note field. On
 * submit, a rating of 4 or more stores a flag, shows a thank-you animation and then asks for an
 * in-app review. A lower rating with a note is sent as support feedback, and anything else simply
 * closes the dialog. ratingSubmitted keeps the submit button from acting twice.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import ru.seltetia.android.pult.R
import unnamed.AppConfig.LegalDocument

class RateAppDialog(val context: Activity) : DialogController {
    /**
     * The views are looked up from the built dialog and may be null, so every access below is
     * null-safe.
     */
    private var dialog: ConfirmDialog?
    private var ratingSubmitted = false
    private val feedbackLayout: LinearLayout?
    private val ratingBar: RatingBar?
    private val thankYouView: TextView?
    private val noteInput: EditText?
    private var dismissCallback: (() -> Unit)? = null

    init {
        dialog = ConfirmDialog.builder(context)
            .setCustomView(R.layout.view_rate_dialog)
            .setPositiveButton(R.string.rate_app_submit) { submitRating() }
            .setNegativeButton(R.string.cancel) { dismiss() }
            .setDismissListener { dismissCallback?.invoke() }
            .setCancelable(false)
            .build()
        feedbackLayout = dialog?.dialog?.findViewById(R.id.rate_app_feedback_layout)
        ratingBar = dialog?.dialog?.findViewById(R.id.rate_app_rating)
        thankYouView = dialog?.dialog?.findViewById(R.id.rate_app_final_message)
        noteInput = dialog?.dialog?.findViewById(R.id.rate_app_note)
        ratingBar?.setOnRatingBarChangeListener { _, rating, _ ->
            showNoteField(rating)
        }
    }

    fun setOnDismissListener(callback: () -> Unit) {
        dismissCallback = callback
    }

    private fun showNoteField(rating: Float) {
        // This only reveals the note field and never hides it again, so a rating of 3 followed by
        // 5 leaves the field showing.
        if (rating < 4) {
            feedbackLayout?.visibility = View.VISIBLE
            noteInput?.visibility = View.VISIBLE
        }
    }

    fun submitRating() {
        // A second press after a submit only closes the dialog and sends nothing more.
        if (ratingSubmitted) {
            dismiss()
            return
        }
        ratingSubmitted = true
        ratingBar?.isEnabled = false
        val note = noteInput?.text?.toString()
        // A missing rating bar counts as 0, which leads to the plain dismiss branch.
        val rating = ratingBar?.rating ?: 0f
        if (rating >= 4f) {
            AppSettings.putBoolean("RATE_APP_ALWAYS_SET_RATE", true)
            feedbackLayout?.let { ViewUtils.toggle(it) }
            noteInput?.visibility = View.GONE
            thankYouView?.setText(R.string.rate_app_thankyou)
            thankYouView?.animate()?.scaleX(1.25f)?.scaleY(1.25f)?.setDuration(500)?.setStartDelay(150)?.start()
            // The 2500 ms wait lets the thank-you scale animation, 150 ms delay plus 500 ms,
            // finish first. If the review flow reports it did not finish, the store page is opened
            // instead, and the dialog closes in either case.
            runDelayed(2500) {
                ReviewHelper.requestReview(context) { finished ->
                    if (!finished) {
                        LegalDocument.openStore(context)
                    }
                    dismiss()
                }
            }
        } else {
            // A rating of 0, or for example 2 stars with an empty note, closes the dialog without
            // sending anything.
            if (rating <= 0 || note.isNullOrEmpty()) {
                dismiss()
            } else {
                sendRating(rating, note)
            }
        }
    }

    private fun sendRating(rate: Float, note: String) {
        dialog?.setProgressVisible(true)
        // Inserts the rating, such as "3.0", and the note text into the feedback_rate_app string
        // resource.
        val feedback = context.getString(R.string.feedback_rate_app, rate.toString(), note)
        val apiRequest = PultRequests.SupportMessageApi.sendFeedback(feedback)
        // On success the dialog closes with a toast. On error it stays open with an error toast,
        // and submit sends the feedback again.
        RequestSender.sendWithCache(apiRequest, onResponse = { _ ->
            dialog?.setProgressVisible(false)
            dismiss()
            ToastHelper.showMessageRes(context, R.string.rate_app_sent)
        }, onError = { _, _ ->
            dialog?.setProgressVisible(false)
            ratingSubmitted = false
            ToastHelper.showError(context, ErrorCodes.defaultError())
        })
    }

    /**
     * These three methods delegate to the wrapped ConfirmDialog and do nothing once dialog is
     * null.
     */
    override fun clear() {
        dialog?.clear()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    override fun isVisible(): Boolean {
        return dialog?.isVisible() ?: false
    }
}
