/*
 * Stores a lifecycle owner in the view's tag, or clears it with null.
 */
package unnamed

import android.view.View
import androidx.lifecycle.LifecycleOwner
import ru.seltetia.android.pult.R

@JvmName("set")
fun View.attachLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner)
}
