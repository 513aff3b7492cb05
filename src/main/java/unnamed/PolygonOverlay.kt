/*
 * Wraps a map Polygon so that it can be removed from the map.
 */
package unnamed

import com.google.android.gms.maps.model.Polygon

class PolygonOverlay(polygon: Polygon) : BaseOperation() {
    private val polygon: Polygon = polygon

    fun remove() {
        polygon.remove()
    }
}
