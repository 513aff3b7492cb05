package unnamed

import android.transition.TransitionManager
import android.view.ViewGroup

/**
 * Animates the next layout changes of a view group (views shown, hidden or moved).
 */
object LayoutAnimator {
    fun animateChanges(root: ViewGroup) {
        TransitionManager.beginDelayedTransition(root)
    }
}
