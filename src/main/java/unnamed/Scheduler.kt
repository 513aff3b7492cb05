package unnamed

/** The map layers' name for [RepeatingTimer]. */
typealias Scheduler = RepeatingTimer
