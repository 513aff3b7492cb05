/*
 * Adapts ItemTouchHelper drag events to a DragListener. It resolves view holders to adapter
 * positions and drops any event whose position is unresolved. Drag directions depend on the layout
 * manager, and swipe flags stay 0.
 */
package unnamed

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class TemplateDragCallback(private val adapter: DragListener) : ItemTouchHelper.Callback() {
    
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        val lm = recyclerView.layoutManager
        // grid layouts allow a wider set of drag directions than lists
        val dragFlags = if (lm is GridLayoutManager) 51
        else 3
        return makeMovementFlags(dragFlags, 0)
    }
    
    /**
     * Both positions must resolve before the listener is asked, so a holder without a known
     * adapter position is never offered as a target.
     */
    override fun canDropOver(recyclerView: RecyclerView, current: ViewHolder, target: ViewHolder): Boolean {
        val fromPos = recyclerView.getChildAdapterPosition(current.itemView)
        val toPos = recyclerView.getChildAdapterPosition(target.itemView)
        return fromPos != RecyclerView.NO_POSITION && toPos != RecyclerView.NO_POSITION && adapter.canDrop(fromPos, toPos)
    }
    
    /**
     * The listener's moveItem result becomes the return value, and false is returned without a
     * call when either position is unresolved.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
        Log.d("DASDASDTT", "onMove")
        val fromPos = recyclerView.getChildAdapterPosition(viewHolder.itemView)
        val toPos = recyclerView.getChildAdapterPosition(target.itemView)
        return if (fromPos != RecyclerView.NO_POSITION && toPos != RecyclerView.NO_POSITION) {
            adapter.moveItem(fromPos, toPos)
        } else {
            false
        }
    }
    
    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        // onDragFinished runs before the base class handles the selection change.
        if (actionState == 0) {
            adapter.onDragFinished()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }
    
    // Swipe flags are 0, so this is never called.
    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

    /**
     * canDrop can veto a target, moveItem applies a move and reports whether it happened, and
     * onDragFinished runs when actionState returns to 0.
     */
    interface DragListener {
        fun canDrop(fromPosition: Int, toPosition: Int): Boolean
        fun moveItem(fromPosition: Int, toPosition: Int): Boolean
        fun onDragFinished()
    }
}
