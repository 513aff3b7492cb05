/*
 * Builds activity and broadcast PendingIntents, passing the caller's flags through get_flags
 * first.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

object PendingIntentFactory {
    val instance: PendingIntentFactory get() = this

    fun createActivityIntent(
        context: Context,
        request_code: Int,
        intent: Intent,
        flags: Int,
    ): PendingIntent =
        PendingIntent.getActivity(context, request_code, intent, get_flags(flags))

    fun createBroadcastIntent(
        context: Context,
        request_code: Int,
        intent: Intent,
        flags: Int,
    ): PendingIntent =
        PendingIntent.getBroadcast(context, request_code, intent, get_flags(flags))

    /**
     * On Android 12 (SDK S) and newer, FLAG_IMMUTABLE is added to the flags; older versions get
     * the flags unchanged.
     */
    fun get_flags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags or PendingIntent.FLAG_IMMUTABLE
        else flags

}
