package unnamed

import android.graphics.Point

/**
 * Converts between map positions and screen pixels for the current camera.
 */
interface ProjectionApi {
    fun getVisibleRegion(): FrustumCorners
    fun isVisible(loc: GeoPoint3): Boolean
    fun toScreenPoint(position: GeoPoint3): Point
    fun fromScreenPoint(point: Point): GeoPoint3
}
