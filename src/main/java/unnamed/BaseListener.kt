package unnamed

/**
 * Declares no members; everything comes from CoroutineScopeHolder2 or subclasses.
 */
abstract class BaseListener : CoroutineScopeHolder2
