/*
 * An unchecked exception whose nullable message and cause go straight to RuntimeException.
 */
package unnamed

class WrappedException(message: String?, cause: Throwable?) : RuntimeException(message, cause)
