package unnamed

import android.view.View

/**
 * Named "set" for Java callers. Passing null stores null under the lifecycle-owner tag.
 */
@JvmName("set")
fun View.attachLifecycleOwner(lifecycleOwner: Owner?) {
    setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner)
}
