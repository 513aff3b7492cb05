package unnamed

/**
 * Log tag built with the shared Logger prefix.
 */
val TAG: String = Logger.tagWithPrefix("StorageNotLowTracker")
