package unnamed

/** The main thread's asynchronous handler that [ChoreographerCompat] creates. */
abstract class AsyncHandlerBase
