package unnamed

/** A row that is told when it is picked up for dragging and when it is let go. */
interface DraggableViewHolder {
    fun onItemSelected()

    fun onItemClear()
}
