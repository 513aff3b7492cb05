/*
 * Adapts a Google Maps Projection to ProjectionApi by converting between GeoPoint and the Maps
 * LatLng and screen Point types. Each method reads the wrapped projection directly and keeps no
 * state of its own.
 */
package unnamed

import android.graphics.Point
import com.google.android.gms.maps.Projection

class MapProjection(val projection: Projection): ProjectionApi {
    override fun getVisibleRegion(): FrustumCorners {
        // The !! makes this throw a NullPointerException if the projection has no visible region.
        val bounds = projection.visibleRegion!!
        return FrustumCorners(
            GeoPoint(bounds.nearLeft.latitude, bounds.nearLeft.longitude),
            GeoPoint(bounds.nearRight.latitude, bounds.nearRight.longitude),
            GeoPoint(bounds.farLeft.latitude, bounds.farLeft.longitude),
            GeoPoint(bounds.farRight.latitude, bounds.farRight.longitude)
        )
    }

    /**
     * Tests against latLngBounds, the axis-aligned box enclosing the four corners, so on a tilted
     * or rotated camera a point inside the box but outside the corner quadrilateral still counts
     * as visible.
     */
    override fun isVisible(loc: GeoPoint): Boolean {
        return projection.visibleRegion.latLngBounds.contains(loc.toLatLng())
    }

    override fun toScreenPoint(position: GeoPoint): Point {
        return projection.toScreenLocation(position.toLatLng())
    }

    override fun fromScreenPoint(point: Point): GeoPoint {
        val latLng = projection.fromScreenLocation(point)
        return GeoPoint(latLng.latitude, latLng.longitude)
    }
}
