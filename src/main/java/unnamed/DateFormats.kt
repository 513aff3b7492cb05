/*
 * Holds shared DateFormatter instances in one object, with patterns for full timestamps and for
 * on-screen display. Getter functions and instance aliases let Java and Kotlin callers reach the
 * same objects.
 */
package unnamed

object DateFormats {
    val date = DateFormatter("yyyy-MM-dd")
    /**
     * dateTimeFull and dateTimeSeconds use the same pattern but are separate objects.
     */
    @get:JvmName("dateTimeFullValue") val dateTimeFull = DateFormatter("yyyy-MM-dd HH:mm:ss")
    val dateTimeMinutes = DateFormatter("yyyy-MM-dd HH:mm")
    @get:JvmName("dateTimeSecondsValue") val dateTimeSeconds = DateFormatter("yyyy-MM-dd HH:mm:ss")

    // Formats shown on screen.
    @get:JvmName("shortTime") val shortTimeFormat = DateFormatter("HH:mm")
    @get:JvmName("longTime") val longTimeFormat = DateFormatter("HH:mm:ss")
    @get:JvmName("dateDisplay") val dateFormat = DateFormatter("dd.MM.yyyy")
    @get:JvmName("dateTimeDisplay") val dateTimeFormat = DateFormatter("dd.MM.yyyy HH:mm")
    @get:JvmName("shortDate") val shortDateFormat = DateFormatter("dd.MM")
    /**
     * The MMMM patterns spell out the month name in full instead of using a number.
     */
    @get:JvmName("dayMonthTime") val dayMonthTimeFormat = DateFormatter("d MMMM, HH:mm")
    @get:JvmName("dayMonthYearValue") val dayMonthYearFormat = DateFormatter("d MMMM yyyy")
    val dayMonthFormat = DateFormatter("d MMMM")

    /**
     * instance, DateFormats and getInstance all return this same object.
     */
    @get:JvmName("instanceValue") val instance: DateFormats get() = this
    val DateFormats: DateFormats get() = this
    fun getInstance() = this
    fun getShortTimeFormat() = shortTimeFormat
    fun getLongTimeFormat() = longTimeFormat
    fun getDateFormat() = dateFormat
    fun getDateTimeFormat() = dateTimeFormat
    fun getDayMonthTimeFormat() = dayMonthTimeFormat
    fun getDayMonthYearFormat() = dayMonthYearFormat
    fun getDateTimeSeconds() = dateTimeSeconds
    fun getDateTimeFull() = dateTimeFull
    fun getDateTimeMinutesFormat() = dateTimeMinutes
    /**
     * These return the same formatters as the HH:mm and dd.MM.yyyy HH:mm fields.
     */
    fun timeFormat() = shortTimeFormat
    fun dateTimeFormat() = dateTimeFormat
    fun formatDayMonthTime(date: java.util.Date): String = dayMonthTimeFormat.format(date)
}
