package unnamed

/**
 * Declares no members; everything comes from CoroutineScope or subclasses.
 */
abstract class BaseListener : CoroutineScope
