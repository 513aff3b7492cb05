package unnamed

import java.util.Calendar

/** Order times as the zone tariffs compare them. */
object DateTimeUtils {

    /** Time of day as hours * 100 + minutes: 14:30 gives 1430. */
    fun getHhmm(date: Calendar): Int = date.get(Calendar.HOUR_OF_DAY) * 100 + date.get(Calendar.MINUTE)

    /** ISO day of week: Monday 1 … Sunday 7. */
    fun getIsoDayOfWeek(date: Calendar): Int = (date.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
}
