/*
 * The handler is installed in ChatPresenter's coroutine scope, so uncaught failures from its
 * launched jobs stop here and do not crash the process.
 */
package ru.seltetia.android.pult.ui.screens.chat

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored.
    }
}
