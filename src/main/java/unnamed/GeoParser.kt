package unnamed

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Number and distance primitives of the track and zone codecs: packed values are base-36 numbers,
 * a packed location holds latitude in the high 32 bits and longitude in the low 32 bits (both in
 * millionths of a degree), and shifts are sign-magnitude.
 */
open class GeoParser {

    fun parseValue(text: String): Long = text.trim().toLong(36)

    fun splitPair(packed: Long): Pair<Long, Long> = Pair((packed shr 32).toInt().toLong(), packed.toInt().toLong())

    /** True when bit [bit] (the sign of a sign-magnitude value) is set. */
    fun hasSignBit(value: Long, bit: Int): Boolean = (value shr bit) and 1L == 1L

    /** The bits below the sign bit [bit]. */
    fun magnitudeOf(value: Long, bit: Int): Long = value and ((1L shl bit) - 1)

    /** Great-circle distance in kilometres. */
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * EARTH_RADIUS_KM * asin(sqrt(a))
    }

    companion object {
        const val EARTH_RADIUS_KM = 6371.0
    }
}
