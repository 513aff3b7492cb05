/*
 * Picks, once at object initialization, the Delay used for main-thread scheduling, falling back to
 * DefaultScheduler unless the flag is set and a usable main is available.
 */
package unnamed

internal object MainDispatchers {
    @JvmField
    val delayEnabled: Boolean = ValueParsers.getBooleanOr("kotlinx.coroutines.main.delay", false)

    /**
     * Declared after delayEnabled, so that flag is already read when createMainDispatcher runs.
     */
    val mainDispatcher: Delay = createMainDispatcher()

    fun createMainDispatcher(): Delay {
        if (!delayEnabled) return DefaultScheduler
        val main = ThemeDefaults.getMain()
        // Falls back when getMain reports failure or does not yield a Delay.
        return if (main.isFailure || main !is Delay) {
            DefaultScheduler
        } else {
            main
        }
    }
}
