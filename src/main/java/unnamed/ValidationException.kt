package unnamed

/**
 * Unchecked exception carrying a message, left open so subclasses can extend it.
 */
open class ValidationException(message: String) : RuntimeException(message)
