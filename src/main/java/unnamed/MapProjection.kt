package unnamed

import android.graphics.Point
import com.google.android.gms.maps.Projection

class MapProjection(val projection: Projection): ProjectionApi {
    override fun getVisibleRegion(): FrustumCorners {
        // Throws if the projection reports no visible region.
        val bounds = projection.visibleRegion!!
        return FrustumCorners(
            GeoPoint3(bounds.nearLeft.latitude, bounds.nearLeft.longitude),
            GeoPoint3(bounds.nearRight.latitude, bounds.nearRight.longitude),
            GeoPoint3(bounds.farLeft.latitude, bounds.farLeft.longitude),
            GeoPoint3(bounds.farRight.latitude, bounds.farRight.longitude)
        )
    }

    override fun isVisible(loc: GeoPoint3): Boolean {
        // The bounds box encloses the whole visible quadrilateral, so with tilt or rotation some
        // off-screen points still count as visible.
        return projection.visibleRegion.latLngBounds.contains(loc.toLatLng())
    }

    override fun toScreenPoint(position: GeoPoint3): Point {
        return projection.toScreenLocation(position.toLatLng())
    }

    override fun fromScreenPoint(point: Point): GeoPoint3 {
        val latLng = projection.fromScreenLocation(point)
        return GeoPoint3(latLng.latitude, latLng.longitude)
    }
}
