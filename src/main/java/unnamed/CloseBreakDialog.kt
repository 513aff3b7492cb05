package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import ru.seltetia.android.pult.R

/**
 * Ends the driver's break: sends the status change with a progress dialog up, then calls onDone
 * (whatever the outcome); a refusal is shown as a toast.
 */
class CloseBreakDialog(private val context: Context, private val onDone: () -> Unit) {

    private val progress = LoadingDialog()

    fun show() {
        progress.show(context, R.string.close_break_progress)
        StatusGuard.handleAction(context, OrderAction.CLOSE_BREAK) { success, error ->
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
