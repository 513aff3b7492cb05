/*
 * Decodes tracked ways into TrackPoint lists and provides geometry helpers over GeoPoint and
 * Location: segment crossing, polygon tests, bearings, circles and polyline decoding. parseWay
 * walks the text one character at a time and passes each comma-separated part to flushToken. Both
 * share the current token, its flags and the last decoded point through Ref holders, so a packed
 * part can add its shifts to the point before it. addZoneCrossings builds on segmentsIntersect and
 * intersectionPoint and orders the new points with the four coordinate comparators. Most helpers
 * treat latitude and longitude as plain plane axes.
 */
package unnamed

import android.location.Location
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@Suppress("unused")
object GeoCodec : GeoParser() {

    /**
     * Each of the four comparators orders by one coordinate. It returns -1 when the first point
     * comes earlier and 1 otherwise, ties included. addZoneCrossings uses them to order crossings
     * along a segment's direction.
     */
    private class LatAscOrder : Comparator<TrackPoint> {
        override fun compare(tp: TrackPoint, tp2: TrackPoint): Int {
            return if (tp.lat < tp2.lat) -1 else 1
        }
    }

    private class LatDescOrder : Comparator<TrackPoint> {
        override fun compare(tp: TrackPoint, tp2: TrackPoint): Int {
            return if (tp.lat > tp2.lat) -1 else 1
        }
    }

    private class LngAscOrder : Comparator<TrackPoint> {
        override fun compare(tp: TrackPoint, tp2: TrackPoint): Int {
            return if (tp.lng < tp2.lng) -1 else 1
        }
    }

    private class LngDescOrder : Comparator<TrackPoint> {
        override fun compare(tp: TrackPoint, tp2: TrackPoint): Int {
            return if (tp.lng > tp2.lng) -1 else 1
        }
    }

    /**
     * Parses single raw point string: "timestamp|packed location".
     */
    private fun parsePoint(token: String): TrackPoint? {
        // The timestamp comes before the "|" and the packed location after it; a token without "|"
        // yields null.
        val info = token.split("|")

        if (info.size < 2) {
            return null
        }

        val timestamp = parseValue(info[0])
        val loc = splitPair(parseValue(info[1]))
        // Location parts are divided by 1E6, so 55751244 becomes 55.751244. The timestamp is
        // multiplied by 1000, so 1000 becomes 1000000.
        return TrackPoint(
            loc.first.toDouble() / 1E6,
            loc.second.toDouble() / 1E6,
            timestamp * 1_000
        )
    }

    /**
     * Turns the collected token into at most one point. A raw token becomes the new base point. A
     * packed token moves the base point in place and appends a copy carrying the current waiting
     * flag, so entries already in the list never change.
     */
    private fun flushToken(
        token: Ref.ObjectRef<String>,
        rawToken: Ref.BooleanRef,
        last: Ref.ObjectRef<TrackPoint?>,
        points: ArrayList<TrackPoint>,
        waiting: Ref.BooleanRef
    ) {
        // An empty part, such as the one between two adjacent commas or after a trailing comma,
        // adds nothing.
        if (token.element.isEmpty()) return

        if (rawToken.element) {
            // A raw token that fails to parse is dropped, and the base point stays as it was.
            val t = parsePoint(token.element) ?: return

            last.element = t
            points.add(
                TrackPoint(
                    last.element!!.lat,
                    last.element!!.lng,
                    last.element!!.timestamp,
                    waiting.element
                )
            )
        } else {
            // Bits 21 and up hold the latitude shift. Bits 10..20 hold the longitude shift (mask
            // 0x7FF, eleven bits). Bits 0..9 hold the seconds (mask 0x3FF, so 0..1023).
            val packed = parseValue(token.element)
            val dlat = (packed shr 21)
            val dlng  = ((packed shr 10) and 0x7FFL)
            val dsec  = (packed and 0x3FFL).toInt()
            // When hasSignBit reports bit 10 as set, the shift is negated through magnitudeOf;
            // otherwise it is used as is.
            val signedDlat = if (hasSignBit(dlat, 10)) -magnitudeOf(dlat, 10) else dlat
            val signedDlng = if (hasSignBit(dlng, 10)) -magnitudeOf(dlng, 10) else dlng

            // A packed token that comes before any raw token finds no base point and is skipped.
            // Shifts of 5, 3 and 30 seconds move the base by +0.000005 lat, +0.000003 lng and
            // +30000 on the timestamp.
            last.element?.let { ln ->
                ln.timestamp += dsec * 1_000
                ln.lat       += signedDlat.toDouble()  / 1E6
                ln.lng       += signedDlng.toDouble()  / 1E6
                points.add(
                    TrackPoint(
                        ln.lat,
                        ln.lng,
                        ln.timestamp,
                        waiting.element
                    )
                )
            }
        }
    }

    /**
     * Parses whole way string.
     * Single point parts are divided from one another with ","
     * A part containing "|" is a raw point: "timestamp|packed location".
     * Any other part is a packed shift from the previous point:
     * bits from 21 up - signed latitude shift.
     * bits 10..20 - signed longitude shift.
     * bits 0..9 - number of seconds passed since the previous point.
     * A "~" in a part marks that point as waiting.
     */
    @Suppress("NAME_SHADOWING")
    fun parseWay(way: String): List<TrackPoint> {
        val points = ArrayList<TrackPoint>()

        // These Ref holders let flushToken read and update the token, the flags and the base point
        // across calls.
        val token = Ref.ObjectRef<String>()
        token.element = ""

        var rawToken = Ref.BooleanRef()
        var last = Ref.ObjectRef<TrackPoint?>()
        var waiting = Ref.BooleanRef()

        way.forEach { char ->
            when(char) {
                ',' -> {
                    // A comma ends a part. The part is flushed, then the token, raw flag and
                    // waiting flag are reset so they apply only to the next part.
                    flushToken(token, rawToken, last, points, waiting)
                    token.element   = ""
                    rawToken.element   = false
                    waiting.element = false
                }

                '|' -> {
                    // The "|" stays in the token because parsePoint splits on it.
                    token.element += char
                    rawToken.element = true
                }

                '~' -> {
                    // The "~" is not added to the token, and it marks the whole part as waiting
                    // wherever it appears in it.
                    waiting.element = true
                }

                else -> {
                    token.element += char
                }
            }
        }

        // flush last token
        flushToken(token, rawToken, last, points, waiting)

        return points
    }

    //region Comparators
    private val latAscOrderInstance = LatAscOrder()
    private val latDescOrderInstance = LatDescOrder()

    private val lngAscOrderInstance = LngAscOrder()
    private val lngDescOrderInstance = LngDescOrder()
    //endregion

    private fun compareLatAsc(comparator: LatAscOrder, o1: TrackPoint, o2: TrackPoint): Int {
        // The four compare helpers only forward to the comparator they are given.
        return comparator.compare(o1,o2)
    }

    private fun compareLatDesc(comparator: LatDescOrder, o1: TrackPoint, o2: TrackPoint): Int {
        return comparator.compare(o1,o2)
    }

    private fun compareLngAsc(comparator: LngAscOrder, o1: TrackPoint, o2: TrackPoint): Int {
        return comparator.compare(o1,o2)
    }

    private fun compareLngDesc(comparator: LngDescOrder, o1: TrackPoint, o2: TrackPoint): Int {
        return comparator.compare(o1,o2)
    }

    /**
     * Latitude and longitude are treated as plane axes. t and u are the crossing's fractional
     * positions along AB and CD. Both lying in 0..1 inclusive means the segments meet, so touching
     * at an endpoint counts. A zero denominator, from parallel or collinear segments, gives false.
     */
    fun segmentsIntersect(a: GeoPoint, b: GeoPoint, c: GeoPoint, d: GeoPoint): Boolean {
        val denominator: Double = (b.latitude - a.latitude) * (d.longitude - c.longitude) - (b.longitude - a.longitude) * (d.latitude - c.latitude)
        if (denominator == 0.0) {
            return false // parallel lines
        }

        val t: Double = ((a.longitude - c.longitude) * (d.latitude - c.latitude) - (a.latitude - c.latitude) * (d.longitude - c.longitude)) / denominator
        val u: Double = ((a.longitude - c.longitude) * (b.latitude - a.latitude) - (a.latitude - c.latitude) * (b.longitude - a.longitude)) / denominator

        return t in 0.0..1.0 && u in 0.0..1.0
    }


    fun intersectionPoint(a: GeoPoint, b: GeoPoint, c: GeoPoint, d: GeoPoint): GeoPoint {
        // When C and D share a latitude, d is nudged by 1e-8 degree so that f below is not zero.
        val dd = if (d.latitude - c.latitude == 0.0) {
            d.copy(latitude = d.latitude + 0.00000001)
        } else d

        val x1 = a.longitude
        val x2 = b.longitude
        val x3 = c.longitude
        val x4 = dd.longitude

        val y1 = a.latitude
        val y2 = b.latitude
        val y3 = c.latitude
        val y4 = dd.latitude

        // If the nudge is lost to rounding, or if the lines are parallel (checked below), a copy
        // of a is returned.
        if (y4 - y3 == 0.0) return a.copy()

        val dlx = x3 - x4
        val dly = y3 - y4
        val dl = x1 - x2
        val dm = y1 - y2

        if (dl*dly - dlx*dm == 0.0) return a.copy()

        // c1 and c2 are the constant terms of the line equations through CD and AB. x solves both
        // equations, then y is taken from the CD line, which is why f must be nonzero.
        val c1 = y3*x4 - y4*x3
        val c2 = y1*x2 - y2*x1

        val x =  -1 * (c2*dly - c1*dm)/(dl*dly - dlx*dm)
        val f = y4-y3

        val y = (dlx * -1 * x - c1)/f
        return GeoPoint(x,y)
    }

    /**
     * Stops at the first point found inside the polygon; an empty points list gives false.
     */
    fun anyPointInPolygon(polygon: List<GeoPoint>, points: List<GeoPoint>): Boolean {
        points.forEach {
            if (containsPoint(polygon, it)) {
                return true
            }
        }

        return false
    }

    /**
     * Copies route into out and inserts a point wherever a route segment crosses a zone edge,
     * returning true if any crossing was found. A route with fewer than two points leaves out
     * untouched and returns false.
     */
    fun addZoneCrossings(route: List<TrackPoint>, zones: List<List<GeoPoint>> , out: ArrayList<TrackPoint> ): Boolean {
        var _return = false

        if (route.size > 1) {

            out.clear()
            out.addAll(route)

            // Each key is the index of a segment's end point, and its list holds the crossings
            // found on that segment.
            val pointsToInsert = HashMap<Int, ArrayList<TrackPoint>>()
            route.forEachIndexed { index, _ ->
                if (index > 0) {
                    zones.forEach { zone ->
                        if (zone.size > 2) {
                            // r runs 1..size and rr wraps size to 0, so the edges are (1,0), (2,1)
                            // and so on up to the closing edge (0, size-1); a triangle gets three
                            // edges.
                            for (r in 1..zone.size) {
                                var rr = r
                                rr = if (r == zone.size) 0 else rr
                                val r1 = r - 1
                                if (segmentsIntersect(
                                        route[index].toLocation(),
                                        route[index - 1].toLocation(),
                                        zone[rr],
                                        zone[r1]
                                    )
                                ) {
                                    // Each crossing point is built with -1L and tagged
                                    // TAG_CROSS_ZONE_LAT_LNG.
                                    val zp = TrackPoint(
                                        intersectionPoint(
                                            route[index].toLocation(),
                                            route[index - 1].toLocation(),
                                            zone[rr],
                                            zone[r1]
                                        ),
                                        -1L
                                    )
                                    zp.tag = "TAG_CROSS_ZONE_LAT_LNG"
                                    if (!pointsToInsert.containsKey(index)) {
                                        pointsToInsert.put(index, ArrayList())
                                    }

                                    pointsToInsert.get(index)?.add(zp)

                                    // isCrossed
                                    _return = true
                                }

                                if (r == zone.size) {
                                    break
                                }
                            }
                        }
                    }
                }
            }

            // Insert from the end so that earlier insertion indices stay valid
            pointsToInsert.entries.sortedByDescending { entry -> entry.key }.forEach {
                val point = route[it.key]
                val prev = route[it.key - 1]

                // Crossings are sorted along the axis the segment moves most on, in its direction
                // of travel. From lat 10.0, lng 5.0 to lat 10.2, lng 5.1, latitude dominates and
                // rises, so crossings go by ascending latitude.
                if (abs(point.lat - prev.lat) > abs(point.lng - prev.lng)) {
                    if (point.lat > prev.lat) {
                        it.value.sortWith { t1, t2 -> compareLatAsc(latAscOrderInstance, t1, t2) }
                    } else {
                        it.value.sortWith { t1, t2 -> compareLatDesc(latDescOrderInstance, t1, t2) }
                    }
                } else {
                    if (point.lng > prev.lng) {
                        it.value.sortWith { t1, t2 -> compareLngAsc(lngAscOrderInstance, t1, t2) }
                    } else {
                        it.value.sortWith { t1, t2 -> compareLngDesc(lngDescOrderInstance, t1, t2) }
                    }
                }

                // Inserting at the key places the crossings just before the segment's end point,
                // between prev and point.
                out.addAll(it.key, it.value)
            }
        }

        return _return
    }

    fun distanceBetween(loc1: TrackPoint, loc2: TrackPoint): Double {
        return distance(loc1.lat, loc1.lng, loc2.lat, loc2.lng)
    }

    /**
     * Both points must be non-null, and each coordinate must differ by less than accuracy, which
     * makes a square box rather than a circle. With the default 0.00008, points 0.00005 apart on
     * both axes count as near.
     */
    fun isNear(loc1: GeoPoint?, loc2: GeoPoint?, accuracy: Double = 0.00008): Boolean {
        return (loc1 != null && loc2 != null
                && abs(loc1.latitude - loc2.latitude) < accuracy
                && abs(loc1.longitude- loc2.longitude) < accuracy)
    }

    /** Calculations are reached as GeoUtils.calculator too. */
    val calculator: GeoCodec get() = this

    /**
     * A null argument gives 0.0 instead of failing; the Location overload below does the same.
     */
    fun distance(a: GeoPoint?, b: GeoPoint?): Double =
        if (a == null || b == null) 0.0 else distance(a.latitude, a.longitude, b.latitude, b.longitude)

    fun distance(a: Location?, b: Location?): Double =
        if (a == null || b == null) 0.0 else distance(a.latitude, a.longitude, b.latitude, b.longitude)

    /**
     * Gives the same result as distance(a, b).
     */
    fun distanceKm(a: GeoPoint, b: GeoPoint): Double = distance(a, b)

    /** Initial heading from [from] to [to] in degrees, 0..360 clockwise from north. */
    fun bearing(from: GeoPoint, to: GeoPoint): Float {
        // atan2 gives -180..180, and adding 360 before the remainder maps that to 0 up to 360.
        // From lat 0, lng 0 to lat 0, lng 1: y = sin(1°) and x = 0, so the result is 90.
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        return ((Math.toDegrees(atan2(y, x)) + 360) % 360).toFloat()
    }

    /**
     * Returns 0f when either location is null, the same value as due north.
     */
    fun bearing(from: Location?, to: Location?): Float =
        if (from == null || to == null) 0f else bearing(GeoPoint(from.latitude, from.longitude), GeoPoint(to.latitude, to.longitude))

    /**
     * A plain average of the coordinates, not the great-circle midpoint.
     */
    fun midPoint(a: GeoPoint, b: GeoPoint): GeoPoint =
        GeoPoint((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)

    /** A coordinate as sent in millionths of a degree, e.g. "55751244". */
    fun parseCoordinate(text: String): Double = text.trim().toDoubleOrNull() ?: 0.0

    /** Ray casting: true when [point] lies inside the polygon [zone]. */
    fun containsPoint(zone: List<GeoPoint>, point: GeoPoint): Boolean {
        // Casts a ray toward increasing longitude and flips inside at each edge it crosses. j
        // trails i, so the first edge joins the last corner to the first. An edge counts only if
        // it spans the point's latitude, which also keeps equal-latitude edges out of the
        // division. An empty zone gives false.
        var inside = false
        var j = zone.size - 1
        for (i in zone.indices) {
            val a = zone[i]
            val b = zone[j]
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * Same result as containsPoint.
     */
    fun isInZone(zone: List<GeoPoint>, point: GeoPoint): Boolean = containsPoint(zone, point)

    /** A 36-corner polygon approximating the circle of [radiusKm] around [center]. */
    fun pointsAround(center: GeoPoint, radiusKm: Double): List<GeoPoint> {
        // dLat is the radius converted to degrees of latitude. dLng is widened by 1/cos(latitude)
        // because longitude degrees shrink toward the poles, and it grows without bound near them.
        // Corners are 10 degrees apart: angle 0 lies east of the center and angle 90 north of it.
        val dLat = Math.toDegrees(radiusKm / EARTH_RADIUS_KM)
        val dLng = dLat / cos(Math.toRadians(center.latitude))
        return (0 until 36).map {
            val angle = Math.toRadians(it * 10.0)
            GeoPoint(center.latitude + dLat * sin(angle), center.longitude + dLng * cos(angle))
        }
    }

    fun pointsWithin(center: GeoPoint, radiusKm: Double): List<GeoPoint> = pointsAround(center, radiusKm)

    /** Decodes an encoded polyline whose values carry [precision] decimal digits (5 or 6). */
    fun decodePoints(encoded: String, precision: Double): List<GeoPoint> {
        // Encoded polyline decoding. Each character minus 63 gives a 5-bit chunk, lowest first,
        // and a chunk value of 0x20 or more means another follows. The lowest bit then carries the
        // sign, so 4 decodes to 2 and 3 to -2. The values are shifts summed from the previous
        // point and divided by 10^precision, so 3850000 at precision 5 is 38.5.
        val factor = Math.pow(10.0, precision)
        val points = ArrayList<GeoPoint>()
        var index = 0
        var lat = 0L
        var lng = 0L
        fun next(): Long {
            var result = 0L
            var shift = 0
            var b: Int
            do {
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f).toLong() shl shift)
                shift += 5
            } while (b >= 0x20 && index < encoded.length)
            return if (result and 1L != 0L) (result shr 1).inv() else result shr 1
        }
        while (index < encoded.length) {
            lat += next()
            // A latitude with no longitude after it at the end of the string is dropped.
            if (index >= encoded.length) break
            lng += next()
            points.add(GeoPoint(lat / factor, lng / factor))
        }
        return points
    }

    fun parseRoute(encoded: String, precision: Double): List<GeoPoint> = decodePoints(encoded, precision)

    /**
     * Truncates toward zero: 1.2345 km gives 1234.
     */
    fun kmToMeters(km: Double): Int {
        return (km * 1000).toInt()
    }

    /**
     * For example, 1500 gives 1.5.
     */
    fun metersToKm(meters: Int): Double {
        return meters / 1_000.0
    }
}

/** The same geometry under the names map and route code use. */
typealias RouteGeometry = GeoCodec
typealias GeoUtils = GeoCodec
