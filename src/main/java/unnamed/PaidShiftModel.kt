/*
 * A paid shift offer built from server fields. The `available` flag is computed once at
 * construction from the driver's rating settings and `isActiveNow()`, and `isAvailable` returns
 * that stored value rather than checking again. The `describe` and `describeType` methods build
 * multi-line display text from the schedule fields. `describeType` calls itself with
 * `DAYS_OF_WEEK` to reuse the weekday formatting for `TIME_RANGE` shifts. `describeMissingParams`
 * treats `Int.MIN_VALUE` and `NaN` field values as absent.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import java.util.Calendar

data class PaidShiftModel(
    val id: Int,
    val name: String,
    val type: ScheduleType,
    val cost: Int,
    val company_percent: Double,
    val franch_percent: Double,
    val buy_type: BuyType,
    val min_driver_rating: Float,
    val rating_level_pro: Boolean,
    val min_rating_ap: Int,
    val d_fix: Int,
    val fr_fix: Int,
    val allowed_types_auto: MutableSet<Int>,
    val days_bits: Long?,
    val time_from: TimeOfDay?,
    val time_to: TimeOfDay?,
    val date_from: Calendar?,
    val date_to: Calendar?,
    val time_minutes: Int?,
    val opts: Long
) {

    /**
     * Held per instance; `describeType` maps bit i of `days_bits` to `dayNames[i]`, so bits at or
     * past the list size are never shown.
     */
    val dayNames: List<String> = AddressFormatter.getDayNames()

    // Whether the driver meets the rating/level requirements and the shift is currently active
    val available: Boolean = if (!(min_driver_rating <= 0f || DriverRatingSettings.getRating().value() >= min_driver_rating)) {
        // A minimum of zero or below turns the rating check off. For example, a minimum of 4.5
        // against a driver rating of 4.3 makes the shift unavailable.
        false
    } else {
        // The pro requirement accepts either the `PRO` or the `PRO_BREND` level.
        if (rating_level_pro && DriverRatingSettings.getLevel() != DriverRatingSettings.DriverLevel.PRO && DriverRatingSettings.getLevel() != DriverRatingSettings.DriverLevel.PRO_BREND) {
            false
        } else {
            (min_rating_ap <= 0 || DriverRatingSettings.getRatingAp().value().toInt() >= min_rating_ap) && isActiveNow()
        }
    }

    // The names the shift lists and the buy dialog read.
    val buyType: BuyType get() = buy_type
    /**
     * Fixed when the object is built, so it can differ from a later `isActiveNow()` call.
     */
    val isAvailable: Boolean get() = available
    val minRatingAp: Int get() = min_rating_ap
    val minDriverRating: Float get() = min_driver_rating
    val ratingLevelPro: Boolean get() = rating_level_pro
    val companyPercent: Double get() = company_percent
    val franchPercent: Double get() = franch_percent
    val dFix: Int get() = d_fix
    val frFix: Int get() = fr_fix
    val daysBits: Long? get() = days_bits
    val timeFrom: TimeOfDay? get() = time_from
    val timeTo: TimeOfDay? get() = time_to
    val dateFrom: Calendar? get() = date_from
    val dateTo: Calendar? get() = date_to

    /**
     * Only `TIME_RANGE` shifts are limited by time; every other schedule type counts as active
     * here. A null or zero days mask means every day.
     */
    fun isActiveNow(): Boolean {
        if (type != ScheduleType.TIME_RANGE) return true
        val days = days_bits
        if (days == null || days == 0L) return true

        val cal = ServerTime.instance.calendar
        // Today's bit position in the mask uses a Monday-based day index taken from server time.
        val todayIndex = DateUtils.getMondayBasedDayIndex(cal)
        if (!BitOps.isBitSet(days, todayIndex)) return false

        val from = time_from
        val to = time_to
        // If either bound is missing, only the weekday check applies.
        if (from != null && to != null) {
            // Seconds are dropped and the comparison is in whole minutes, so 14:35 becomes 875.
            val now = TimeOfDay(cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE])
            val start = from.toMinutes()
            val end = to.toMinutes()
            val current = now.toMinutes()
            // Both ends are inclusive, so 08:00–20:00 matches at 480 and at 1200 minutes. A window
            // that ends before it starts, such as 22:00–06:00, crosses midnight.
            if (!DateUtils.isTimeInRange(current, start, end)) return false
        }
        return true
    }

    /**
     * Joins the schedule text, the allowed car type names and the skip-orders note (bit 2 of
     * `opts`). A newline is added only when earlier text exists.
     */
    fun describe(context: Context): String {
        var text = describeType(context, type)

        val typeNames = allowed_types_auto.map(CardTypes::getTypeName)
        if (typeNames.isNotEmpty()) {
            if (text.isNotEmpty()) text += "\n"
            text += typeNames.joinToString(", ")
        }

        if (BitOps.isBitSet(opts, 2)) {
            if (text.isNotEmpty()) text += "\n"
            text += context.getString(R.string.shift_skip_orders)
        }

        return text
    }

    fun getTypeLabel(context: Context): String = describeType(context, type)

    /**
     * Takes the schedule type as a parameter so the `TIME_RANGE` branch can reuse the
     * `DAYS_OF_WEEK` formatting for the same fields.
     */
    fun describeType(context: Context, scheduleType: ScheduleType): String {
        var text = ""
        when (scheduleType) {
            ScheduleType.RANGE_DATE -> {
                val dfDayMonthTime = DateFormats.instance.getDayMonthTimeFormat()
                // If only `date_to` is present, the text starts with the " — " separator.
                date_from?.let { text += dfDayMonthTime.formatWithOffset(it.time, NumberFormatter.getThresholdMeters()) }
                date_to?.let { text += " — ${dfDayMonthTime.formatWithOffset(it.time, NumberFormatter.getThresholdMeters())}" }
            }
            ScheduleType.DAYS_OF_WEEK -> {
                // Times that are not `isSet()` are left out. With only an end time, no separator
                // comes before it.
                time_from?.takeIf { it.isSet() }?.let { text += it.formatTime() }
                time_to?.takeIf { it.isSet() }?.let {
                    if (text.isNotEmpty()) text += " — "
                    text += it.formatTime()
                }
                days_bits?.let { bits ->
                    val onDays = ArrayList<String>()
                    for (i in dayNames.indices) {
                        if (BitOps.isBitSet(bits, i)) onDays.add(dayNames[i])
                    }
                    // The "; " prefix is added even when no times were written. For example, bits
                    // 0 and 2 alone give "; " followed by the first and third day names.
                    if (onDays.isNotEmpty()) text += "; ${onDays.joinToString(", ")}"
                }
            }
            ScheduleType.TIME_RANGE -> {
                time_minutes?.let { minutes ->
                    val time = NumberFormatter.TimeFormatter.formatMinutesSpoken(context, minutes * 60)
                    text += context.getString(R.string.shift_repeat_each, time)
                }

                // The nested text also carries the `time_from`/`time_to` window, because the
                // `DAYS_OF_WEEK` branch formats it.
                if (days_bits != null && days_bits != 0L) {
                    val daysText = describeType(context, ScheduleType.DAYS_OF_WEEK)
                    if (daysText.isNotEmpty()) {
                        if (text.isNotEmpty()) {
                            text += "\n"
                        }
                        text += context.getString(R.string.shift_only_on) + " " + daysText
                    }
                }
            }
        }
        return text
    }

    /**
     * `company_percent` is not checked. The singular or plural warning is chosen by how many
     * fields are absent, and an empty string is returned when all are present.
     */
    fun describeMissingParams(context: Context): String {
        val missing = ArrayList<String>()
        if (d_fix == Int.MIN_VALUE) {
            missing.add(context.getString(R.string.driver_fix))
        }
        if (franch_percent.isNaN()) {
            missing.add(context.getString(R.string.franch_percent))
        }
        if (fr_fix == Int.MIN_VALUE) {
            missing.add(context.getString(R.string.franch_fix))
        }
        if (missing.isNotEmpty()) {
            return if (missing.size == 1) {
                context.getString(R.string.program_params_warning_one, missing.joinToString(", "))
            } else {
                context.getString(R.string.program_params_warning_many, missing.joinToString(", "))
            }
        }
        return ""
    }

    enum class ScheduleType(val code: Int) {
        RANGE_DATE(0),
        DAYS_OF_WEEK(1),
        TIME_RANGE(2)
    }

    enum class BuyType(val code: Int) {
        FOR_MONEY(0),
        FOR_BALLS(1),
        UNKNOWN(-1)
    }
}
