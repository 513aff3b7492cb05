/*
 * Shows toasts from any thread by posting them to a main-looper Handler, with optional vibration.
 * Error variants also play an error sound; showError adds the error code to the text. The other
 * show methods are thin wrappers that end in postToast.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import unnamed.ApiError

object ToastHelper {

    /** Callers reach the helper as ToastHelper.instance too. */
    val instance: ToastHelper get() = this

    /**
     * Bound to the main looper, so the Toast runs on the UI thread whatever thread calls in.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showError(context: Context, error: ApiError) {
        // Prefers a non-empty custom message over the string resource; with the message "Timeout"
        // and code 504, the toast reads "Timeout [504]".
        val message = if (error.customMsg.isNullOrEmpty()) context.getString(error.message) else error.customMsg.toString()

        postToast(context, "$message [${error.code}]", ToastDuration.LONG, null, true)
        logDebug("Toast", "error: $error from ${context.javaClass.simpleName}")

        // Silent errors still show the toast; they only skip the sound.
        if (!error.silent) SoundPlayer.playSound(SoundRepository.SoundKind.ERROR, SoundPlayer.VibrationPattern.SHORT)
    }

    fun showErrorMessage(context: Context, error: String) {
        showMessage(context, error, ToastDuration.LONG, null)
        SoundPlayer.playSound(SoundRepository.SoundKind.ERROR, SoundPlayer.VibrationPattern.SHORT)
    }

    fun showMessageRes(context: Context, message: Int, duration: ToastDuration = ToastDuration.SHORT, vibro: SoundPlayer.VibrationPattern? = null) {
        showMessage(context, context.getString(message), duration, vibro)
    }

    fun showMessage(context: Context, message: String, duration: ToastDuration = ToastDuration.SHORT, vibro: SoundPlayer.VibrationPattern? = null) {
        postToast(context, message, duration, vibro, false)
    }

    fun showText(context: Context, message: String) = showMessage(context, message)

    fun show(context: Context, message: String) = showMessage(context, message)

    fun showVibratingMessageRes(context: Context, message: Int, duration: ToastDuration, vibro: SoundPlayer.VibrationPattern) =
        showMessageRes(context, message, duration, vibro)

    fun logError(error: ApiError) {
        // Shows nothing; the error is dispatched as an ErrorState for SERVICE_PROCESSING.
        TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, ErrorState(error))
    }

    private fun postToast(context: Context, message: String, duration: ToastDuration, vibro: SoundPlayer.VibrationPattern?, isError: Boolean) {
        // SHORT maps to LENGTH_SHORT and every other value to LENGTH_LONG. The vibration below
        // runs at once on the calling thread, so it may start before the posted toast appears.
        mainHandler.post { showToast(context, message, if (duration == ToastDuration.SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG) }

        if (vibro != null) SoundPlayer.vibrate(vibro)
    }

    private fun showToast(context: Context, message: String, duration: Int) {
        Toast.makeText(context, message, duration).show()
    }

    enum class ToastDuration { SHORT, LONG }
}
