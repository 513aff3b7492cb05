package unnamed

/** Keeps the configuration last passed to [configure]. */
class ConfigManager {
    var configuration: ConfigData? = null
        private set

    fun configure(configuration: ConfigData) {
        this.configuration = configuration
    }
}
