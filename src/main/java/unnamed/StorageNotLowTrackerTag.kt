package unnamed

/**
 * Log tag built with the shared Logger prefix, private to this file as each tracker's own.
 */
private val TAG: String = Logger.tagWithPrefix("StorageNotLowTracker")
