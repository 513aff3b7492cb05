/*
 * Builds calendars in a given UTC offset, compares a date with Clock.calendar as today, tomorrow
 * or yesterday, and converts day-of-week numbering. Times of day are packed as one hhmm integer,
 * which toHhmm, getHhmm, splitTime and isTimeInRange share.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

object DateUtils {
    /**
     * Pattern DD is the day of the year.
     */
    val dayOfYearFormat = SimpleDateFormat("DD", LocaleProvider.localeFor())

    enum class DayRelation {
        TODAY,
        TOMORROW,
        YESTERDAY,
        UNKNOWN
    }

    /**
     * An offset of -1 minutes means the default zone of Calendar.getInstance is kept.
     */
    fun calendarAt(timestamp: Long, timezoneOffset: Int = -1): Calendar {
        val instance = Calendar.getInstance()
        instance.timeInMillis = timestamp
        if (timezoneOffset != -1) {
            instance.timeZone = getTimeZoneForOffset(timezoneOffset)
        }
        return instance
    }

    fun getDayRelation(date: Calendar): DayRelation {
        val calendar = Clock.calendar
        val currentYear = calendar.get(Calendar.YEAR)
        val year = date.get(Calendar.YEAR)
        var daysDiff = calendar.get(Calendar.DAY_OF_YEAR)
        val dayOfYear = date.get(Calendar.DAY_OF_YEAR)
        // A positive difference means the date is in the past. Across a year boundary, the length
        // of the earlier year is added: today Jan 1 and date Dec 31 of a 365-day year gives 1 +
        // 365 - 365 = 1, so YESTERDAY.
        val dayOfYearDiff = if (year != currentYear) {
            val yearDiff = year - currentYear
            when {
                // Today Dec 31 (day 365 of 365) and date Jan 1 gives 365 - (365 + 1) = -1, so
                // TOMORROW.
                yearDiff == 1 -> (calendar.getActualMaximum(Calendar.DAY_OF_YEAR) + dayOfYear).let {
                    daysDiff - it
                }
                // Any date more than one calendar year away ends up as UNKNOWN.
                yearDiff != -1 -> Int.MIN_VALUE
                else -> (daysDiff + date.getActualMaximum(Calendar.DAY_OF_YEAR)) - dayOfYear
            }
        } else {
            daysDiff - dayOfYear
        }
        return when (dayOfYearDiff) {
            -1 -> DayRelation.TOMORROW
            0 -> DayRelation.TODAY
            1 -> DayRelation.YESTERDAY
            else -> DayRelation.UNKNOWN
        }
    }

    /**
     * Monday maps to 0, Saturday to 5 and Sunday to 6.
     */
    fun getMondayBasedDayIndex(calendar: Calendar): Int {
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        return if (day == Calendar.SUNDAY) {
            6
        } else {
            day - 2
        }
    }

    /**
     * Returns ISO numbering, Monday 1 through Sunday 7.
     */
    fun getIsoDayOfWeek(calendar: Calendar): Int {
        val day = calendar.get(Calendar.DAY_OF_WEEK) - 1
        return if (day != 0) day else 7
    }

    /**
     * 1345 splits into (13, 45).
     */
    fun splitTime(time: Int): Pair<Int, Int> {
        return (time / 100) to (time % 100)
    }

    fun getHhmm(calendar: Calendar): Int {
        return toHhmm(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    /**
     * Builds a GMT id from hours and two-digit minutes: 330 gives GMT+530, -330 gives GMT-530 and
     * -30 gives GMT-030.
     */
    fun getTimeZoneForOffset(offsetMin: Int): TimeZone {
        val offset = offsetMin / 60
        val minutesOffset = offsetMin % 60
        val absMinutes = abs(minutesOffset)

        val sb = StringBuilder()
        sb.append("GMT")
        sb.append(
            when {
                offset >= 0 && minutesOffset >= 0 -> "+"
                else -> "-"
            }
        )
        sb.append(abs(offset))
        sb.append(
            when {
                absMinutes < 10 -> "0$absMinutes"
                else -> absMinutes
            }
        )
        return TimeZone.getTimeZone(sb.toString())
    }

    fun nextDayOfWeek(day: Int): Int {
        return when {
            day == 7 -> 1
            else -> day + 1
        }
    }

    /**
     * Both bounds are inclusive. When from > to, the range wraps past midnight: 2200 to 600
     * accepts 2330 and 500 but not 1200.
     */
    fun isTimeInRange(time: Int, from: Int, to: Int): Boolean {
        return if (from > to) {
            (from <= time && time < 2401) || (time >= 0 && time <= to)
        } else {
            from <= time && time <= to
        }
    }

    fun toHhmm(hours: Int, minutes: Int): Int {
        return (hours * 100) + minutes
    }
}

/** Calendar, time-zone and day-of-week helpers are called by these names as well. */
typealias CalendarUtils = DateUtils
typealias TimeZoneUtils = DateUtils
typealias DayOfWeekUtils = DateUtils
