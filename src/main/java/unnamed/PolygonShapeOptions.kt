/*
 * Adapts the shared shape setters onto a Google Maps PolygonOptions, converting each GeoPoint with
 * toLatLng.
 */
package unnamed

import com.google.android.gms.maps.model.PolygonOptions

class PolygonShapeOptions : ShapeOptions() {
    val polygonOptions = PolygonOptions()

    /**
     * addAll appends, so calling this twice yields one polygon that holds both point lists.
     */
    override fun setPoints(points: List<GeoPoint>) {
        polygonOptions.addAll(points.map { it.toLatLng() })
    }

    override fun setStrokeColor(color: Int) {
        polygonOptions.strokeColor(color)
    }

    override fun setFillColor(color: Int) {
        polygonOptions.fillColor(color)
    }

    override fun setStrokeWidth(size: Float) {
        polygonOptions.strokeWidth(size)
    }

    override fun setZIndex(size: Float) {
        polygonOptions.zIndex(size)
    }
}
