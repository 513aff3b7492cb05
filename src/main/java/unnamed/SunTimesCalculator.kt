/*
 * Computes sunrise or sunset for the configured place. Both public getters call compute, which
 * runs the steps for an approximate local 6:00 or 18:00, turns the result into UTC hours and
 * converts it into a Calendar in timeZone.
 */
package unnamed

import java.util.Calendar
import java.util.TimeZone
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

/**
 * Sunrise and sunset at a place on a date (the almanac algorithm, official zenith 90°50′), in the
 * given time zone. Null when the sun does not rise or set that day (polar day or night).
 */
class SunTimesCalculator(private val location: GeoPoint, private val timeZone: TimeZone) {

    fun getSunrise(date: Calendar): Calendar? = compute(date, true)

    fun getSunset(date: Calendar): Calendar? = compute(date, false)

    private fun compute(date: Calendar, rising: Boolean): Calendar? {
        val day = date[Calendar.DAY_OF_YEAR]
        val lngHour = location.longitude / 15.0
        // For example, day 172 at longitude 30° (lngHour 2), rising: t = 172 + 4/24 ≈ 172.17.
        val t = day + ((if (rising) 6.0 else 18.0) - lngHour) / 24.0
        val meanAnomaly = 0.9856 * t - 3.289
        val trueLongitude = normalize(meanAnomaly + 1.916 * sin(rad(meanAnomaly)) + 0.020 * sin(rad(2 * meanAnomaly)) + 282.634, 360.0)
        var rightAscension = normalize(deg(atan(0.91764 * tan(rad(trueLongitude)))), 360.0)
        // atan gives only −90..90°, so this moves the right ascension into the true longitude's
        // quadrant before it becomes hours.
        rightAscension += floor(trueLongitude / 90.0) * 90.0 - floor(rightAscension / 90.0) * 90.0
        rightAscension /= 15.0
        val sinDec = 0.39782 * sin(rad(trueLongitude))
        val cosDec = cos(asin(sinDec))
        val cosH = (cos(rad(90.8333)) - sinDec * sin(rad(location.latitude))) / (cosDec * cos(rad(location.latitude)))
        if (cosH > 1 || cosH < -1) return null
        val hourAngle = (if (rising) 360.0 - deg(acos(cosH)) else deg(acos(cosH))) / 15.0
        val localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622
        // normalize also maps negatives into range, e.g. normalize(−3, 24) = 21. Subtracting
        // lngHour may then leave the 0..24 span, and add carries that into the neighbouring UTC
        // day.
        val utcHours = normalize(localMeanTime, 24.0) - lngHour

        val result = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        result.clear()
        result.set(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        // Minutes are truncated, so 5.999 hours gives 05:59.
        result.add(Calendar.MINUTE, (utcHours * 60).toInt())
        return Calendar.getInstance(timeZone).apply { timeInMillis = result.timeInMillis }
    }

    private fun rad(degrees: Double) = Math.toRadians(degrees)

    private fun deg(radians: Double) = Math.toDegrees(radians)

    private fun normalize(value: Double, range: Double) = ((value % range) + range) % range
}
