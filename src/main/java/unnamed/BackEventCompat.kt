/*
 * Wraps the four values of a platform back event in a plain immutable holder, either given
 * directly or read from a BackEvent through BackEventReader, with a readable toString.
 */
package unnamed

import android.window.BackEvent

class BackEventCompat(
    val touchX: Float,
    val touchY: Float,
    val progress: Float,
    val swipeEdge: Int
) {
    /**
     * Each field is read separately through BackEventReader.
     */
    constructor(backEvent: BackEvent) : this(
        touchX = BackEventReader.touchX(backEvent),
        touchY = BackEventReader.touchY(backEvent),
        progress = BackEventReader.progress(backEvent),
        swipeEdge = BackEventReader.swipeEdge(backEvent)
    )

    override fun toString(): String {
        return "BackEventCompat{" +
            "touchX=" + touchX +
            ", touchY=" + touchY +
            ", progress=" + progress +
            ", swipeEdge=" + swipeEdge +
            '}'
    }

    companion object
}
