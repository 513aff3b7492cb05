package unnamed

/**
 * Declares no members. Subclasses fix T.
 */
abstract class ApiResponse2<T>()
