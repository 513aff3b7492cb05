package unnamed

/**
 * Private to this file, as in WorkManager's tracker: the other trackers' files keep their own TAG.
 */
private val TAG: String = Logger2.createTag("BatteryChrgTracker")
