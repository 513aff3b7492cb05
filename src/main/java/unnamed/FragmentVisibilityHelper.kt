package unnamed

import androidx.fragment.app.Fragment

/**
 * Tells a fragment (through [ScreenCallbacks]) when it comes on screen and when it leaves it: it
 * is on screen while started and not hidden.
 */
class FragmentVisibilityHelper(private val fragment: Fragment) {
    private var started = false
    private var shown = false

    fun dispatchResume() {
        started = true
        update()
    }

    fun dispatchPause() {
        started = false
        update()
    }

    fun dispatchHiddenChanged(hidden: Boolean) = update()

    private fun update() {
        val visible = started && !fragment.isHidden
        if (visible == shown) return
        shown = visible
        val callbacks = fragment as? ScreenCallbacks ?: return
        // The screens subscribe in onRetry and let go in onDismiss.
        if (visible) {
            callbacks.onRetry()
            callbacks.onScreenShown()
        } else {
            callbacks.onDismiss()
            callbacks.onScreenHidden()
        }
    }
}
