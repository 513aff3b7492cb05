/*
 * Adds gaps between RecyclerView items through item offsets alone, and onDraw draws nothing. In a
 * grid, every row after the first gets verticalSpacing above it, and horizontalSpacing is split
 * into halves on the inner sides of the cells. In a linear list, every item but the first gets the
 * full spacing before it along the scroll axis.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        rect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        when {
            parent.layoutManager is GridLayoutManager -> {
                val lm = parent.layoutManager as? GridLayoutManager ?: return
                val spanCount = lm.spanCount
                val position = parent.getChildAdapterPosition(view)

                if (spanCount > 0) {
                    val spanIndex = lm.spanSizeLookup.getSpanIndex(position, spanCount)
                    val spanGroupIndex = lm.spanSizeLookup.getSpanGroupIndex(position, spanCount)
                    val spanSize = lm.spanSizeLookup.getSpanSize(position)

                    // The span group index is the row number, so the first row gets no top gap.
                    if (spanGroupIndex > 0) rect.top = verticalSpacing

                    // With spanCount 3 and horizontalSpacing 10, spans 1 and 2 get a left offset
                    // of 5 and span 0 gets none. The half gaps on either side of a boundary add up
                    // to 10.
                    if (spanIndex in 1..<spanCount) rect.left = horizontalSpacing / 2

                    // A right half is added only when the item ends before the last span. For
                    // example, spanIndex 1 with spanSize 1 in 3 spans gives 2 < 3, so it gets
                    // right 5, while spanIndex 2 gets none.
                    if (spanSize < spanCount && spanIndex + spanSize < spanCount) rect.right = horizontalSpacing / 2
                }
            }

            // This must come after the grid branch because GridLayoutManager extends
            // LinearLayoutManager, so swapping the order would send grids here.
            parent.layoutManager is LinearLayoutManager -> {
                val lm = parent.layoutManager as? LinearLayoutManager ?: return
                val position = parent.getChildAdapterPosition(view)

                if (lm.orientation == RecyclerView.HORIZONTAL) {
                    if (position > 0) rect.left = horizontalSpacing
                } else if (lm.orientation == RecyclerView.VERTICAL) {
                    if (position > 0) rect.top = verticalSpacing
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {}
}
