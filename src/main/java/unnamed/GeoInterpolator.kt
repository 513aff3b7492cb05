/*
 * Interpolates between two GeoPoints linearly, sending the longitude the short way across the ±180
 * line.
 */
package unnamed

import kotlin.math.abs
import kotlin.math.sign

/**
 * Interpolate over a longitude value taking the shortest path.
 */
class GeoInterpolator {
    fun interpolate(fraction: Float, a: GeoPoint, b: GeoPoint): GeoPoint {
        val lat: Double = (b.latitude - a.latitude) * fraction + a.latitude

        var dLng: Double = b.longitude - a.longitude
        // Example: going from 170 to -170 gives dLng -340, which is corrected to 20, so at
        // fraction 0.5 the longitude is 180.
        dLng = if (abs(dLng) > 180) {
            dLng - sign(dLng) * 360
        } else dLng
        val lng: Double = dLng * fraction + a.longitude

        return GeoPoint(lat, lng)
    }
}
