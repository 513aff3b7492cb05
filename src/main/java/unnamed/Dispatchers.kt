package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers as CoroutineDispatchers

object Dispatchers {

    /**
     * SupervisorJob stops one failing task from cancelling the rest, and the empty handler drops
     * every exception silently.
     */
    private val defaultContext = CoroutineDispatchers.Default + SupervisorJob() + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        // Exceptions are ignored
        override fun handleException(context: CoroutineContext, throwable: Throwable) {}
    }

    /**
     * Same Default dispatcher as defaultContext but its own job and handler.
     */
    private val heavyContext = CoroutineDispatchers.Default + SupervisorJob() + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        // Exceptions are ignored
        override fun handleException(context: CoroutineContext, throwable: Throwable) {}
    }

    /**
     * Selects the context a dispatched operation runs in
     * */
    enum class Priority {
        DEFAULT,

        HEAVY,
    }

    /**
     * Runs [runnable] in a coroutine on the context chosen by [priority]
     * @param runnable - Dispatchable lambda
     * @param priority - Priority of how to schedule this operation
     * */
    fun execute(runnable: Runnable, priority: Priority = Priority.DEFAULT) {
        // Any priority other than DEFAULT uses heavyContext.
        GlobalScope.launch(if (priority == Priority.DEFAULT) defaultContext else heavyContext) { runnable.run() }
    }

}
