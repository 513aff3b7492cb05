/*
 * Base fragment that forwards hidden changes, start and stop to a FragmentVisibilityHelper, with
 * empty retry and dismiss callbacks for subclasses to override.
 */
package unnamed

import androidx.fragment.app.Fragment

/**
 * Базовый класс-фрагмент.
 */
open class BaseFragment : Fragment(), ScreenCallbacks {

    @JvmField
    val lifecycleHelper = FragmentVisibilityHelper(this)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        lifecycleHelper.dispatchHiddenChanged(hidden)
    }

    override fun onStart() {
        super.onStart()
        // Start maps to the helper's resume, and stop to its pause.
        lifecycleHelper.dispatchResume()
    }

    override fun onStop() {
        super.onStop()
        lifecycleHelper.dispatchPause()
    }

    override fun onRetry() {}

    override fun onDismiss() {}

}
