package unnamed

/**
 * @param message The detail message for this Exception.
 */
class InvalidStateException(message: String?) : IllegalStateException(message)
