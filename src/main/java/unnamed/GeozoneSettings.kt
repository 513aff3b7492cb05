package unnamed

/**
 * Geozones granted as a league prize: on until the given server time (or without end for -1),
 * and the radius of the go-home zone.
 */
object GeozoneSettings {
    private val enabled = AppSettings.BooleanSetting("GEOZONE_PRIZE_ENABLED")
    private val enabledUntil = AppSettings.LongSetting("GEOZONE_PRIZE_UNTIL", -1L)
    private val radius = AppSettings.IntSetting("GEOZONE_GO_HOME_RADIUS_M", 1000)

    val isEnabled: Boolean get() = enabled.value

    fun getInstance() = this
    fun settings() = this
    fun radius(): Int = radius.value

    fun update(enabled: Boolean, untilMillis: Long) {
        this.enabled.value = enabled
        enabledUntil.value = untilMillis
    }

    fun isAvailable(): Boolean =
        enabled.value && (enabledUntil.value < 0 || enabledUntil.value > ServerTime.getServerTimeMillis())
}
