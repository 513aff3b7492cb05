/*
 * Acts as a saved-state provider that collects one Bundle per key from the lifecycles in
 * handlesProvider and hands restored Bundles back one key at a time. ensureRestored pulls restored
 * state from the registry lazily and merges it into any Bundle still held. saveState writes both
 * the held entries and the fresh ones.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.m
import androidx.savedstate.SavedStateRegistry

class SavedStateHandleSaver(
    private val registry: SavedStateRegistry,
    viewModelStoreOwner: cb4
) : SavedStateRegistry.SavedStateProvider {
    val handlesProvider: LifecycleStore by lazy {
        m.e(viewModelStoreOwner)
    }
    private var savedState: Bundle? = null
    private var restored = false

    override fun saveState(): Bundle {
        val savedStateRegistryBundle = Bundle()
        savedState?.let {
            savedStateRegistryBundle.putAll(it)
        }

        for ((key, value) in handlesProvider.lifecycles) {
            val savedState = value.savedStateProvider().saveState()
            // Bundle does not override equals, so only the shared Bundle.EMPTY instance is
            // skipped.
            if (savedState != Bundle.EMPTY) {
                savedStateRegistryBundle.putBundle(key, savedState)
            }
        }

        // Clearing the flag makes the next ensureRestored consume the registry again and merge it
        // into the bundle still held.
        restored = false

        return savedStateRegistryBundle
    }

    /**
     * Each key's Bundle is returned once and then removed. An unknown key gives null, and once no
     * keys remain the held state becomes null.
     */
    fun consumeState(key: String): Bundle? {
        ensureRestored()
        val bundle = savedState?.getBundle(key)
        savedState?.remove(key)
        if (savedState?.isEmpty == true) {
            savedState = null
        }
        return bundle
    }

    fun ensureRestored() {
        if (!restored) {
            val newState = registry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
            if (newState != null) {
                savedState = (savedState ?: Bundle()).apply { putAll(newState) }
            }
            restored = true
            // Forces creation of the lazily initialized provider
            handlesProvider
        }
    }
}
