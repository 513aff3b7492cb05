/*
 * Lifecycle provider that also exposes an AndroidX SavedStateRegistry.
 */
package unnamed

import androidx.savedstate.SavedStateRegistry

interface SavedStateOwner : LifecycleProvider {
    val savedStateRegistry: SavedStateRegistry
}
