/*
 * Unchecked exception that passes its message and cause straight to RuntimeException; either may
 * be null.
 */
package unnamed

class WrappedRuntimeException(message: String?, cause: Throwable?) : RuntimeException(message, cause)
