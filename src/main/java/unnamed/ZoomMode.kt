/*
 * Describes zoom support as either fixed or variable; the variable case carries a maximum and its
 * list of ratios.
 */
package unnamed

/** Possible zoom modes */
sealed class ZoomMode {
    internal object FixedZoom : ZoomMode() {
        override fun toString(): String {
            return "Zoom.FixedZoom"
        }
    }

    internal data class VariableZoom(val maxZoom: Int, val zoomRatios: List<Int>) : ZoomMode() {
        override fun toString(): String {
            return "Zoom.VariableZoom(maxZoom=$maxZoom, zoomRatios=$zoomRatios)"
        }
    }
}
