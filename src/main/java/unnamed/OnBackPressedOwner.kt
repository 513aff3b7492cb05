/*
 * A LifecycleProvider that also exposes an AndroidX OnBackPressedDispatcher for registering back
 * callbacks.
 */
package unnamed

import androidx.activity.OnBackPressedDispatcher

interface OnBackPressedOwner : LifecycleProvider {
    val onBackPressedDispatcher: OnBackPressedDispatcher
}
