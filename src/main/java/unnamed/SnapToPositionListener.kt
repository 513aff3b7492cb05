/*
 * Extends linear snapping to remember the adapter position of the snapped item. A scroll listener
 * records that position each time scrolling comes to rest, and snapToPosition stores a requested
 * target before smooth-scrolling to it.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

class SnapToPositionListener : LinearSnapHelper() {
    var recyclerView: RecyclerView? = null
    var snapPosition: Int = RecyclerView.NO_POSITION

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = findSnappedPosition(recyclerView)
                    if (snapPosition != position) {
                        snapPosition = position
                    }
                }
            }
        })
    }

    /**
     * Returns NO_POSITION when there is no view, no layout manager or no snap view.
     */
    fun findSnappedPosition(recyclerView: RecyclerView?): Int {
        if (recyclerView == null) return RecyclerView.NO_POSITION
        val layoutManager =
            recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
        var snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        return recyclerView.getChildAdapterPosition(snapView)
    }

    /**
     * The target is recorded before scrolling finishes and later replaced by the idle listener
     * with the position actually snapped; without an attached view it resets to NO_POSITION.
     */
    fun snapToPosition(position: Int) {
        recyclerView?.let {
            snapPosition = position
            it.smoothScrollToPosition(position)
        } ?: run {
            snapPosition = RecyclerView.NO_POSITION
        }
    }

    interface SnapCallback
}
