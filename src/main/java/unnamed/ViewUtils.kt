package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionManager

object ViewUtils {
    /** Shows a hidden view and hides a shown one. */
    fun toggle(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** Animates the group's next layout change (rows added, removed or resized). */
    fun animateLayoutChange(group: ViewGroup) = TransitionManager.beginDelayedTransition(group)
}
