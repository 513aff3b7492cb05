/*
 * Opens the phone dialer for a number: for a PermissionActivity or ThemedActivity context it first
 * requests CALL_PHONE and dials from the callback, and for any other context it dials at once.
 * extractDigits separately strips everything but digits.
 */
package unnamed

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneUtils {
    /** Callers reach these helpers as PhoneUtils.instance too. */
    val instance: PhoneUtils get() = this

    private val _tag = "PhoneUtils"

    // The number is dialed whatever the permission result is
    fun callNumber(context: Context, number: String?) {
        if (context is PermissionActivity) {
            context.requestPermissions({ dialWithCheck(context, number) }, Manifest.permission.CALL_PHONE)
        } else  if (context is ThemedActivity) {
            context.requestPermissions({ dialWithCheck(context, number)}, Manifest.permission.CALL_PHONE)
        } else dialWithCheck(context, number)
    }

    private fun dialWithCheck(context: Context, number: String?, secondAttempt: Boolean = false) {
        // Null or empty numbers do nothing, and no error is shown.
        if (number.isNullOrEmpty()) return
        logDebug(_tag, "call to $number")
        dialNumber(context, number)
    }

    private fun dialNumber(context: Context, number: String?) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK lets a
            // non-Activity context start it.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // Thrown when no app handles the dial intent, so the user gets an error through
            // ToastHelper.
            ToastHelper.showError(context, ErrorCodes.ErrorInfo.create())
        }
    }

    /**
     * Char.isDigit accepts any Unicode digit; for example "+1 (23) 45-6" becomes "123456".
     */
    fun extractDigits(number: String): String
            = String(number.toCharArray().filter { it.isDigit() }.toCharArray())
}
