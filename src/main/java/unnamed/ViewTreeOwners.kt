/*
 * Attaches a ViewModelStoreOwner to a view as a tag under a fixed resource id, so it can be read
 * back by that key. Passing null clears the tag.
 */
package unnamed

import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import ru.seltetia.android.pult.R

/**
 * Java callers see this function as set(view, owner).
 */
@JvmName("set")
fun View.setViewTreeViewModelStoreOwner(viewModelStoreOwner: ViewModelStoreOwner?) {
    setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner)
}
