package unnamed

/**
 * High-accuracy tracking, switched on by the server (status 216, for `mv` minutes) and kept in
 * the tracking settings; it ends when its duration has passed.
 */
object TrackingMode {
    fun isHighAccuracy(): Boolean {
        if (!AppSettings.trackingEnabled().value()) return false
        val startedAt = AppSettings.trackingStartedAt().value()
        return ServerTime.getServerTimeMillis() - startedAt < AppSettings.trackingDuration().value()
    }
}
