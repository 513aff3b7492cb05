/*
 * Declares one property through which an implementer hands out its ActivityResultRegistry.
 */
package unnamed

import androidx.activity.result.ActivityResultRegistry

interface ResultRegistryProvider {
    val activityResultRegistry: ActivityResultRegistry
}
