/*
 * Shares three single-thread executors, each running its tasks one at a time in submission order,
 * and a main-looper handler that postToMainThread uses for UI work.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutors {
    val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val workerExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    fun postToMainThread(function: () -> Unit) = mainHandler.post(function)
}
