/*
 * Gives read access to an androidx Lifecycle from whatever implements it.
 */
package unnamed

import androidx.lifecycle.Lifecycle

interface LifecycleProvider {
    val lifecycle: Lifecycle
}
