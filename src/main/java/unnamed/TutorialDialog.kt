package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import ru.seltetia.android.pult.R

/**
 * The profile's break button: starts the break, or ends it when the driver is on one, with a
 * progress dialog up while the status change is sent; onDone runs whatever the outcome, and a
 * refusal is shown as a toast.
 */
class TutorialDialog(private val context: Context, private val onDone: () -> Unit) {

    private val progress = LoadingDialog()

    fun show() {
        val onBreak = WorkStatusManager.getStatus() == DriverStatus.BREAK
        progress.show(context, if (onBreak) R.string.close_break_progress else R.string.open_break_progress)
        StatusGuard.handleAction(context, if (onBreak) OrderAction.CLOSE_BREAK else OrderAction.OPEN_BREAK) { success, error ->
            Handler(Looper.getMainLooper()).post {
                progress.dismissDialog()
                if (!success && error != null) {
                    ToastHelper.showError(context, error)
                }
                onDone()
            }
        }
    }
}
