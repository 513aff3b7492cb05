package unnamed

/**
 * A public top-level value, visible across the whole unnamed package.
 */
val TAG: String = Logger2.tagWithPrefix("BatteryChrgTracker")
