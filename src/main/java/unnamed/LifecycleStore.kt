package unnamed

import androidx.lifecycle.l

/**
 * Public mutable map from string key to l. Callers add and remove entries directly.
 */
class LifecycleStore : BaseViewModel() {
    val lifecycles = mutableMapOf<String, l>()
}
