package unnamed

import android.graphics.Point

/**
 * Converts between map positions and screen pixels for the current camera.
 */
interface ProjectionApi {
    fun getVisibleRegion(): FrustumCorners
    fun isVisible(loc: GeoPoint): Boolean
    fun toScreenPoint(position: GeoPoint): Point
    fun fromScreenPoint(point: Point): GeoPoint
}
