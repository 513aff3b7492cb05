package unnamed

import java.util.ServiceLoader
import kotlinx.coroutines.CoroutineExceptionHandler

object PluginRegistry {
    /**
     * Loaded once when the object is first used, through CoroutineExceptionHandler's class loader. The list does not
     * change afterwards.
     */
    val providers: Collection<CoroutineExceptionHandler> = ServiceLoader.load(
        CoroutineExceptionHandler::class.java,
        CoroutineExceptionHandler::class.java.classLoader)
        .iterator()
        .asSequence()
        .toList()

    fun dispatchUncaught(exception: Throwable) {
        val thread = Thread.currentThread()
        // Hands the exception to the current thread's handler instead of throwing it.
        thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }
}
