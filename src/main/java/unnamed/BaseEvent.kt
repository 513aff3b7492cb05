package unnamed

/**
 * Common base of the small tag objects that carry one item's data (marker tags, list items); the
 * subclass type alone tells them apart.
 */
abstract class BaseEvent
