package unnamed

import com.google.android.gms.maps.model.PolygonOptions

/**
 * Applies the generic shape settings to a map PolygonOptions; points become LatLng values in the
 * order given.
 */
class PolygonShapeOptions : ShapeOptions() {
    val polygonOptions = PolygonOptions()

    override fun setPoints(points: List<GeoPoint>) {
        polygonOptions.R0(points.map { it.toLatLng() })
    }

    override fun setStrokeColor(color: Int) {
        polygonOptions.T0(color)
    }

    override fun setFillColor(color: Int) {
        polygonOptions.e1(color)
    }

    override fun setStrokeWidth(size: Float) {
        polygonOptions.f1(size)
    }

    override fun setZIndex(size: Float) {
        polygonOptions.g1(size)
    }
}
