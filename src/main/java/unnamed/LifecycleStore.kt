package unnamed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Public mutable map from string key to SavedStateHandle. Callers add and remove entries directly.
 */
class LifecycleStore : ViewModel() {
    val lifecycles = mutableMapOf<String, SavedStateHandle>()
}
