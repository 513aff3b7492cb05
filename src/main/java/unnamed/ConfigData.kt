package unnamed

/** A configuration handed to [ConfigManager.configure]. */
class ConfigData
