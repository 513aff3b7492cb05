/*
 * Converts a map tile's x/y index at a zoom level into the geographic coordinates of its corners
 * using spherical Mercator formulas. getBounds takes the tile's pixel corners, scales them down to
 * world coordinates with pixelToWorld, and converts those to latitude and longitude with
 * worldToLatLng before deriving the remaining two corners.
 */
package unnamed

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp

class MercatorProjection(
    val tileSize: Int,
    private var tileX: Int,
    private var tileY: Int,
    val zoom: Int,
) {

    inner class PixelPoint(var x: Double, var y: Double)

    private val center: PixelPoint = PixelPoint((tileSize / 2).toDouble(), (tileSize / 2).toDouble())
    private val pixelsPerDegree = tileSize / 360.0
    private val pixelsPerRadian = tileSize / (2 * PI)


    /**
     * Southwest is the tile's left-bottom pixel corner and northeast is its right-top corner,
     * because pixel y grows southward.
     */
    fun getBounds(): TileBounds {
        val sw = worldToLatLng(
            pixelToWorld(
                PixelPoint(
                    (tileX * tileSize).toDouble(),
                    ((tileY + 1) * tileSize).toDouble()
                )
            )
        )

        val ne = worldToLatLng(
            pixelToWorld(
                PixelPoint(
                    ((tileX + 1) * tileSize).toDouble(),
                    (tileY * tileSize).toDouble()
                )
            )
        )

        val nw = GeoPoint(ne.latitude, sw.longitude)

        val se = GeoPoint(sw.latitude, ne.longitude)

        return TileBounds(sw, nw, ne, se)
    }

    fun pixelToWorld(pixelCoord: PixelPoint): PixelPoint {
        // Dividing by 2^zoom maps global pixels onto the single-tile world; at zoom 3 the scale is
        // 8.
        val scale: Int = 1 shl zoom
        return PixelPoint(pixelCoord.x / scale, pixelCoord.y / scale)
    }

    fun worldToLatLng(worldCoordinate: PixelPoint): GeoPoint {
        val lng = (worldCoordinate.x - center.x) / pixelsPerDegree;
        val latRadians = (worldCoordinate.y - center.y) / -pixelsPerRadian;
        val lat = Math.toDegrees(2 * atan(exp(latRadians)) - PI / 2);
        return GeoPoint(lat, lng)
    }
}
