package unnamed

/** An adapter whose rows can be dragged to another place (the points of an order being created). */
interface DraggableAdapter {
    /** A row was dragged over another; true when the move is taken. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** A row was swiped away. */
    fun onItemDismiss(position: Int)
}
