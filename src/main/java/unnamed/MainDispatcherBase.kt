package unnamed

/**
 * Base class of the main dispatcher and of its immediate variant.
 */
abstract class MainDispatcherBase : CoroutineDispatcher() {
    abstract val immediate: MainDispatcherBase

    /**
     * Returns a string representation of this main dispatcher for diagnostic purposes:
     * `"Dispatchers.Main"`, `"Dispatchers.Main.immediate"` or null for any other dispatcher.
     */
    fun describe(): String? {
        val main = Dispatchers.Main
        // Identity comparison, so only the exact main instance gets this name.
        if (this === main) {
            return "Dispatchers.Main"
        }
        // The main dispatcher may not support an immediate variant
        val immediateDispatcher = try {
            main.immediate
        } catch (e: UnsupportedOperationException) {
            null
        }
        if (this === immediateDispatcher) {
            return "Dispatchers.Main.immediate"
        }
        return null
    }

    /**
     * Neither main dispatcher nor its immediate variant falls back to class name and identity
     * hash.
     */
    public override fun toString(): String = describe() ?: "${classSimpleName(this)}@${hexAddress(this)}"
}
