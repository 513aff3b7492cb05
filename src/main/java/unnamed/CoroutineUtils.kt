/*
 * Wraps view-state creation so any thrown error becomes a MissingDispatcherStub element instead of
 * propagating, and lets callers test an element for that stub.
 */
package unnamed

fun ViewStateFactory.tryCreate(factories: List<ViewStateFactory>): CoroutineElement {
    return try {
        createViewState(factories)
    } catch (e: Throwable) {
        wrapException(e, name)
    }
}

fun CoroutineElement.isFailure(): Boolean {
    return getImmediate() is MissingDispatcherStub
}

private val enabled = true

fun missingMainDispatcher(): Nothing = throw IllegalStateException(
    "Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'"
)

/**
 * With enabled fixed to true, this always returns a stub carrying the cause and hint.
 */
fun wrapException(cause: Throwable? = null, errorHint: String? = null): MissingDispatcherStub {
    return if (enabled) {
        MissingDispatcherStub(cause, errorHint)
    } else {
        if (cause != null) throw cause
        missingMainDispatcher()
    }
}
