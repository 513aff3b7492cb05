/*
 * Forwards fragment visibility to FragmentVisibilityHelper: a hidden change after super, start as
 * dispatchResume, stop as dispatchPause. Back handling defaults to false, and retry and dismiss do
 * nothing.
 */
package unnamed

import moxy.MvpAppCompatFragment

open class MvpFragmentBase : MvpAppCompatFragment(), ScreenCallbacks {
    private val mvpDelegate = FragmentVisibilityHelper(this)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mvpDelegate.dispatchHiddenChanged(hidden)
    }

    override fun onStart() {
        super.onStart()
        mvpDelegate.dispatchResume()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate.dispatchPause()
    }

    open fun shouldHandleBack(): Boolean {
        return false
    }

    override fun onRetry() {}

    override fun onDismiss() {}
}
