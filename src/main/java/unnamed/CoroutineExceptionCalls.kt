package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * The qualified and two-argument forms in which the coroutine copies call the exception
 * helpers: the helpers themselves are [combineExceptions], [CoroutineContext.handleException] and
 * [CoroutineContext.handleCoroutineException].
 */
object CoroutineExceptionUtils {
    fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable =
        unnamed.combineExceptions(originalException, thrownException)
}

fun handleException(context: CoroutineContext, exception: Throwable) = context.handleException(exception)

fun handleCoroutineException(context: CoroutineContext, exception: Throwable) =
    context.handleCoroutineException(exception)
