/*
 * Wraps a message and cause in an Error, so catch (e: Exception) blocks miss it.
 */
package unnamed

class AppError(message: String?, cause: Throwable?) :
    Error(message, cause)
