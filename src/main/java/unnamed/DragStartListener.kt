package unnamed

import androidx.recyclerview.widget.RecyclerView

/** Starts the drag of a row and does the moves it makes (the screen holding the list). */
interface DragStartListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

    fun onMove(fromPosition: Int, toPosition: Int)
}
