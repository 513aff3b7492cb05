/*
 * Wraps an AppException callback so it always runs on the main thread, directly or posted.
 */
package unnamed

import android.os.Looper

fun ((AppException) -> Unit).wrapOnMainThread(): (cameraException: AppException) -> Unit = { it: AppException ->
    if (Looper.myLooper() == Looper.getMainLooper()) {
        invoke(it)
    } else {
        postToMainThread {
            invoke(it)
        }
    }
}
