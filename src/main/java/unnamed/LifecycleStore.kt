package unnamed

import androidx.lifecycle.SavedStateHandle

/**
 * Public mutable map from string key to SavedStateHandle. Callers add and remove entries directly.
 */
class LifecycleStore : BaseViewModel() {
    val lifecycles = mutableMapOf<String, SavedStateHandle>()
}
