/*
 * Plays a keyboard-tap haptic on a view, ignoring the global haptic setting and swallowing any
 * exception the call throws.
 */
package unnamed

import android.view.HapticFeedbackConstants
import android.view.View

fun View.haptic() {
    try {
        performHapticFeedback(
            HapticFeedbackConstants.KEYBOARD_TAP,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
    } catch (ignore: Exception) {}
}
