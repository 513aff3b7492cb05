package unnamed

import java.util.ServiceLoader

object PluginRegistry {
    /**
     * Loaded once when the object is first used, through uh0's class loader. The list does not
     * change afterwards.
     */
    val providers: Collection<uh0> = ServiceLoader.load(
        uh0::class.java,
        uh0::class.java.classLoader)
        .iterator()
        .asSequence()
        .toList()

    fun dispatchUncaught(exception: Throwable) {
        val thread = Thread.currentThread()
        // Hands the exception to the current thread's handler instead of throwing it.
        thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }
}
