package unnamed

import android.view.View
import android.view.ViewGroup

val POOLING_CONTAINER_LISTENER_HOLDER_TAG = R.id.pooling_container_listener_holder_tag
val IS_POOLING_CONTAINER_TAG = R.id.is_pooling_container_tag

/**
 * Disposes the pooling container listeners of every view in this view's tree.
 */
fun View.disposeViewTree() {
    for (it in viewTree(this)) {
        it.getPoolingContainerListenerHolder().dispose()
    }
}

/**
 * Disposes the pooling container listeners of each child view.
 */
fun ViewGroup.disposeChildViews() {
    for (it in childViews(this)) {
        it.getPoolingContainerListenerHolder().dispose()
    }
}

public fun View.getPoolingContainerListenerHolder(): PoolingContainerListenerHolder {
    val tag = POOLING_CONTAINER_LISTENER_HOLDER_TAG
    // The holder is created on first access and kept as a view tag, so every later call returns
    // the same instance.
    var listenerHolder = this.getTag(tag) as PoolingContainerListenerHolder?
    if (listenerHolder == null) {
        listenerHolder = PoolingContainerListenerHolder()
        setTag(tag, listenerHolder)
    }
    return listenerHolder
}

/**
 * Marks this view as a pooling container or not.
 */
fun View.setIsPoolingContainer(value: Boolean) {
    // The flag is stored as a Boolean tag on the view itself.
    setTag(IS_POOLING_CONTAINER_TAG, value)
}
