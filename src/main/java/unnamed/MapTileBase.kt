package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import com.google.android.gms.maps.model.Tile
import java.io.ByteArrayOutputStream

/**
 * Base of the tile providers that draw their own tiles: the tile size in pixels (256 dp-scaled
 * points), the bounds of a tile, where a map point falls inside a tile, and a drawn bitmap as a
 * map tile (PNG).
 */
abstract class MapTileBase(context: Context) {
    val scale: Float = context.resources.displayMetrics.density
    val tileSizePx: Int = (TILE_DP * scale).toInt()

    /** The corners of tile x, y at zoom, on the Web Mercator grid. */
    fun tileBounds(x: Int, y: Int, zoom: Int): TileBounds = MercatorProjection(TILE_DP, x, y, zoom).getBounds()

    /** The pixel of the tile that the point falls on (outside the tile for points beyond it). */
    fun toPoint(point: GeoPoint, bounds: TileBounds): PointF {
        val west = bounds.nw.longitude
        val east = bounds.ne.longitude
        val north = mercatorY(bounds.nw.latitude)
        val south = mercatorY(bounds.sw.latitude)
        val x = (point.longitude - west) / (east - west) * tileSizePx
        val y = (mercatorY(point.latitude) - north) / (south - north) * tileSizePx
        return PointF(x.toFloat(), y.toFloat())
    }

    fun toTile(bitmap: Bitmap): Tile {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Tile(bitmap.width, bitmap.height, out.toByteArray())
    }

    private fun mercatorY(latitude: Double): Double {
        val sin = Math.sin(Math.toRadians(latitude))
        return -Math.log((1 + sin) / (1 - sin)) / 2
    }

    companion object {
        const val TILE_DP = 256
    }
}
