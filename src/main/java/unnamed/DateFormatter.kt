/*
 * Formats and parses dates with one pattern, using a SimpleDateFormat built lazily for the locale
 * from LocaleProvider.localeFor(). Every call clones that cached instance and sets the requested
 * zone only on the clone, so the shared formatter keeps its zone and no two calls share parsing
 * state. Offset variants turn minutes into a zone through TimeZoneUtils, with -1 meaning no zone,
 * and Calendar variants pass their Date through. Calling reset() bumps a shared generation
 * counter, and each formatter rebuilds its cached instance on next use.
 */
package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Формат даты и время представленный с использованием локали.
 * Напрмер
 * ```kotlin
 * val formatter=DateFormatter("dd MMMM")
 *
 *
 * //Время в ГМТ
 * formatter.formatWithZone(time, TimeZone.getTimeZone("GMT+0"))
 *
 * //Время в зоне по смещению
 * formatter.formatWithOffset(time, +180)
 *
 * //Время по смещению и с учетом локали/таймзоне телефона
 * formatter.formatWithOffset(time)
 * ```
 */

@Suppress("unused")
class DateFormatter(val format: String) {

    /**
     * Generation the cached formatter was built for; -1 never matches, so the first access builds
     * one.
     */
    private var built = -1
    private var cached: SimpleDateFormat? = null
    private val _format: SimpleDateFormat
        @Synchronized get() {
            // Rebuilt when reset() has run since the last build; the getter is synchronized so two
            // threads cannot build at once.
            if (built != generation || cached == null) {
                cached = SimpleDateFormat(format, LocaleProvider.localeFor())
                built = generation
            }
            return cached!!
        }

    companion object {
        @Volatile
        private var generation = 0

        /** Every formatter is built again on its next use, with the locale as it is then. */
        fun reset() {
            generation++
        }
    }

    fun formatWithOffset(
            date: Calendar,
            time_zone_offset_minutes: Int = -1): String = formatWithOffset(date.time, time_zone_offset_minutes)
            
    fun formatWithZone(
            date: Calendar,
            time_zone: TimeZone): String = formatWithZone(date.time, time_zone)

    fun format(date: Date): String = formatWithZone(date, null)
    fun format(date: Date, timeZone: TimeZone?): String = formatWithZone(date, timeZone)
    fun format(date: Calendar, timeZone: TimeZone?): String = formatWithZone(date.time, timeZone)

    @Throws(ParseException::class)
    fun parseDate(text: String): Date = parseWithZone(text, null)
    fun parseCalendar(text: String, tmz: TimeZone?): Calendar? = parseCalendarWithZone(text, tmz)

    /**
     * The value -1 picks no zone, so the clone keeps the default zone SimpleDateFormat took when
     * built; any other value, such as 180, goes to TimeZoneUtils.getTimeZoneForOffset.
     */
    fun formatWithOffset(
            date: Date,
            time_zone_offset_minutes: Int): String = if (time_zone_offset_minutes != -1) formatWithZone(date, TimeZoneUtils.getTimeZoneForOffset(time_zone_offset_minutes)) else formatWithZone(date, null)

    fun formatWithZone(
            date: Date, time_zone: TimeZone?
    ): String {
        // Formats the epoch milliseconds, which Format accepts as a Number.
        return (_format.clone() as SimpleDateFormat)
                .apply { time_zone?.let {
                    this.timeZone = it
                } }
                .format(date.time)
    }

    /**
     * @param text Входящее время в строке.
     *
     *
     * @see formatWithZone
     * @see formatWithOffset
     */

    @Throws(ParseException::class)
    fun parseWithOffset(text: String, time_zone_offset_minutes: Int = -1) = parseWithZone(text, if (time_zone_offset_minutes == -1) null else TimeZoneUtils.getTimeZoneForOffset(time_zone_offset_minutes))

    @Throws(ParseException::class)
    fun parseWithZone(text: String, tmz: TimeZone?): Date = (_format.clone() as SimpleDateFormat).apply { tmz?.let { this.timeZone = it } }.parse(text)

    fun parseCalendarWithOffset(text: String, time_zone_offset_minutes: Int = -1): Calendar? {
        return try {
            parseCalendarWithZone(text, if (time_zone_offset_minutes == -1) null else TimeZoneUtils.getTimeZoneForOffset(time_zone_offset_minutes))
        } catch (e: Exception) { null }
    }
    /**
     * Any failure, whether in parsing or in conversion, comes back as null rather than as an
     * exception.
     */
    fun parseCalendarWithZone(text: String, tmz: TimeZone?): Calendar? {
        return try {
            parseWithZone(text, tmz).toCalendar(tmz)
        } catch (e: Exception) {
            null
        }
    }
}
