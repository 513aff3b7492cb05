/*
 * Holds a global two-state toggle and reports its state to registered StateListener callbacks.
 * Setting state to its current value does nothing, while a change notifies every listener. Adding
 * a listener also notifies all of them, the new one included.
 */
package unnamed

object FeatureToggle : CallbackRegistry<FeatureToggle.StateListener>() {

    var state: ToggleState = ToggleState.DISABLED
        set(value) {
            if (field == value) {
                return
            }
            field = value
            notifyListeners()
        }

    override fun addListener(callback: StateListener) {
        super.addCallback(callback)
        notifyListeners()
    }

    private fun notifyListeners() {
        if (hasCallbacks()) {
            copyCallbacks().forEach({ it.onStateChanged(state) })
        }
    }

    val isEnabled: Boolean get() {
        return state == ToggleState.ENABLED
    }

    enum class ToggleState(private val id: Int) {
        DISABLED(0),
        ENABLED(1)
    }

    interface StateListener {
        fun onStateChanged(newState: ToggleState)
    }

}
