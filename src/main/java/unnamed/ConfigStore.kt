package unnamed

/** The values [ConfigHolder] keeps; [clearAll] drops them all. */
class ConfigStore {
    private val values = HashMap<String, Any?>()

    fun clearAll() {
        values.clear()
    }
}
