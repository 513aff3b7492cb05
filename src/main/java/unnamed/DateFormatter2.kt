/*
 * Formats and parses Calendar values with one fixed SimpleDateFormat pattern. format builds a new
 * formatter per call, using the given time zone or else the calendar's own. parse works on a clone
 * of the stored formatter and returns null when the text does not parse.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFormatter2(val pattern: String, locale: Locale = Locale.getDefault()) {
    private val formatter = SimpleDateFormat(pattern, locale)

    fun format(date: Calendar, timeZone: TimeZone?, locale: Locale = Locale.getDefault()): String {
        val format = SimpleDateFormat(pattern, locale)
        format.timeZone = timeZone ?: date.timeZone
        val result = format.format(date.time)

        return result
    }

    fun parse(text: String, timeZone: TimeZone?): Calendar? {
        // SimpleDateFormat is mutable, so cloning keeps the time zone change out of the shared
        // formatter.
        val format = formatter.clone() as SimpleDateFormat

        if (timeZone != null) {
            format.timeZone = timeZone
        }

        // runCatching turns a parse failure into a null result instead of an exception.
        return runCatching {
            val date = format.parse(text)
            date.toCalendar(timeZone)
        }.getOrNull()
    }

    fun Date.toCalendar(timeZone: TimeZone?): Calendar {
        // Without a time zone, the calendar keeps the JVM default zone.
        val calendar = Calendar.getInstance()
        calendar.time = this

        if (timeZone != null) {
            calendar.timeZone = timeZone
        }

        return calendar
    }
}
