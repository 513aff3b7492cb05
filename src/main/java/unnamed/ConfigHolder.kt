/*
 * Eagerly created singleton that builds its ConfigStore at construction and its ConfigManager
 * lazily on first getManager call.
 */
package unnamed

import kotlin.jvm.JvmStatic

class ConfigHolder private constructor() {

    private val lazyManager = lazy { ConfigManager() }

    val store: ConfigStore = ConfigStore()
    fun getManager(): ConfigManager = lazyManager.value

    companion object {
        @Volatile
        private var instance: ConfigHolder = ConfigHolder()

        @JvmStatic
        fun getInstance(): ConfigHolder = instance
    }

    fun configure(configuration: ConfigData) {
        getManager().configure(configuration)
    }

    /**
     * Clears only the store; the manager, once created, is kept.
     */
    fun reset() {
        store.clearAll()
    }
}
