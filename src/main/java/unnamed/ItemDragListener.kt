package unnamed

import androidx.recyclerview.widget.RecyclerView

/** The host of a drag-sortable grid: starts a drag on a long press and hears each move. */
interface ItemDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    fun onItemMoved(from: Int, to: Int)
}
