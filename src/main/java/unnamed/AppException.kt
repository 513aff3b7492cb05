/*
 * Base unchecked exception holding a message and an optional cause.
 */
package unnamed

open class AppException(message: String, cause: Throwable? = null): RuntimeException(message, cause)
