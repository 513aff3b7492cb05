/*
 * Stores a SavedStateOwner on a view under a fixed view tag.
 */
package unnamed

import android.view.View
import ru.seltetia.android.pult.R

@JvmName("set")
fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateOwner?) {
    this.setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
