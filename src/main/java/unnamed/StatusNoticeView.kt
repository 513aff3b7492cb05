/*
 * Shows a draggable floating notice with dismiss and action buttons, prompting a status change for
 * CLOSE_ORDER, ARRIVED or CLIENT_IN_CAR. setStatus must come before show, since show does nothing
 * while status is null or any other value. The action hands the status to StatusGuard.handleAction
 * and closes the notice on success. The last dragged position is saved in AppSettings and restored
 * at the next construction.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView

class StatusNoticeView(context: Context) : FloatingOverlay(context, R.layout.view_status_notice, "StatusNotice") {

    var statusText: FontableTextView? = null
    var dismissButton: BaseButton? = null
    var actionButton: BaseButton? = null

    private var status: OrderAction? = null

    init {
        // A value of -1 means no position was saved. Both coordinates must be non-negative, or the
        // notice sits at top centre.
        val x = AppSettings.getInt("CHANGE_STATUS_NOTICE_VIEW_X", -1)
        val y = AppSettings.getInt("CHANGE_STATUS_NOTICE_VIEW_Y", -1)
        if (x >= 0 && y >= 0) setPosition(x, y) else setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

    private fun onDismissClick(v: View) { dismiss() }
    private fun onActionClick(v: View) { performAction() }
    private fun onContentTouch(v: View, e: MotionEvent): Boolean = handleTouch(e)

    override fun dismiss() {
        // Clearing status first keeps a later show hidden until setStatus is called again.
        status = null
        super.dismiss()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View) {
        statusText = view.findViewById(R.id.notice_text)
        dismissButton = view.findViewById(R.id.dismiss_button)
        actionButton = view.findViewById(R.id.action_button)
        dismissButton?.setOnClickListener { v -> onDismissClick(v) }
        actionButton?.setOnClickListener { v -> onActionClick(v) }
        view.setOnTouchListener { v, e -> onContentTouch(v, e) }
    }

    override fun onPositionChanged(x: Int, y: Int) {
        AppSettings.putInt("CHANGE_STATUS_NOTICE_VIEW_X", x)
        AppSettings.putInt("CHANGE_STATUS_NOTICE_VIEW_Y", y)
    }

    override fun show() {
        val s = status
        // Every successful show also replays the status sound through updateStatusText.
        if (s == OrderAction.CLOSE_ORDER || s == OrderAction.ARRIVED || s == OrderAction.CLIENT_IN_CAR) {
            super.show()
            updateStatusText()
        }
    }

    fun performAction() {
        val s = status
        // With no status there is nothing to perform, so the notice just closes.
        if (s != null) {
            actionButton?.setLoading(true)

            StatusGuard.handleAction(context, s) { success, failReason ->
                actionButton?.setLoading(false)

                // CLOSE_ORDER closes the notice even when the action fails. Other failures log
                // failReason, or a default ErrorInfo, and leave the notice open for another try.
                if (success || s == OrderAction.CLOSE_ORDER) {
                    dismiss()
                } else {
                    ToastHelper.logError(failReason ?: ErrorInfo.getDefaultInstance())
                }
            }
        } else {
            dismiss()
        }
    }

    fun setStatus(status: OrderAction) {
        this.status = status
        // While the notice is hidden, only the status is stored; its text and sound come on the
        // next show.
        if (isShown()) updateStatusText()
    }

    fun getStatus(): OrderAction? = status

    private fun updateStatusText() {
        when (status) {
            OrderAction.CLOSE_ORDER -> {
                statusText?.setText(R.string.mainservice_closeorder_to_change_status)
                SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION)
            }
            OrderAction.ARRIVED -> {
                statusText?.setText(R.string.mainservice_arrived_to_change_status)
                SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION)
            }
            OrderAction.CLIENT_IN_CAR -> {
                statusText?.setText(R.string.mainservice_arrived_to_pissenger_to_car)
                // The paid-waiting sound is chosen only when waiting is active for the executing
                // order and has counted more than zero seconds.
                val active = PaidWaitingHelper.isActiveFor(ExecutingOrders.executingOrderId) &&
                        PaidWaitingHelper.waitingSeconds > 0
                val kind = if (active) SoundRepository.SoundKind.ATTENTION_PAID_WAITING_IN_PROGRESS_CHANGE_STATUS
                else SoundRepository.SoundKind.NOTIFICATION
                SoundPlayer.playSound(kind, SoundPlayer.VibrationPattern.SHORT)
            }
            else -> dismiss()
        }
    }
}
