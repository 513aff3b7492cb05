/*
 * Draws a solid strip of dividerHeight pixels under each RecyclerView child except the last, and
 * reserves that space through item offsets; the colour is set on the paint once, at construction.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(
    private val dividerHeight: Int = 1,
    color: Int = Color.BLACK
) : RecyclerView.ItemDecoration() {

    private val paint: Paint = Paint()

    init {
        paint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Sets left, top and right to 0 and bottom to dividerHeight, so with the default of 1 each
        // item gets a one-pixel gap below it.
        outRect[0, 0, 0] = dividerHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        if (childCount > 1) {
            // Stopping before the last visible child leaves no line after it; each strip starts at
            // the child's bottom plus its bottom margin.
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                val bottom = top + dividerHeight
                c.drawRect(Rect(left, top, right, bottom), paint)
            }
        }
    }

}
