/*
 * Turns numbers into display strings for distances, coordinates, percentages, durations and
 * prices, and parses typed prices into minimal currency units. Price precision comes from
 * PultSettings.currency's pricePrecision and falls back to 0 when no currency is set. A Price
 * holds an amount in minimal units and reads the currency once when it is created. Its with*
 * setters return the same object for chaining, and format() then picks the output path.
 * TimeFormatter splits seconds or minutes into day, hour, minute and second parts. It builds short
 * labels from string resources.
 */
package unnamed

import android.content.Context
import android.text.InputFilter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp

object NumberFormatter {
    /** A price to format, built as AmountFormatter.Builder(amount). */
    fun Builder(price: Int) = Price(price)
    fun Builder(price: Long) = Price(price)
    fun Builder(price: Double) = Price(price)
    fun formatMinutesSpoken(context: Context, seconds: Int) = TimeFormatter.formatMinutesSpoken(context, seconds)
    /**
     * Whole values print without a fraction: 12.0 gives "12" and 12.5 gives "12.5".
     */
    fun formatPercent(value: Double): String = formatDoubleSmart(value)

    /**
     * The JvmName moves the generated getter off getThresholdMeters, which would otherwise clash
     * on the JVM with the explicit function below.
     */
    @get:JvmName("thresholdMetersValue")
    val thresholdMeters = 180
    fun getThresholdMeters(): Int = thresholdMeters

    /**
     * Distances under 1000 m print as whole meters. Longer ones print in km with one decimal and a
     * trailing ".0" dropped, so 1500 gives "1.5" and 2000 gives "2".
     */
    fun formatDistance(context: Context, meters: Int): String {
        return if (meters < 1000) {
            context.getString(R.string.common_metric_m, meters.toString())
        } else {
            context.getString(R.string.common_metric_km, formatTrimmed(meters / 1000.0))
        }
    }

    fun formatDistancePrecise(context: Context, meters: Int, precision: Int): String {
        return if (meters < 1000) {
            context.getString(R.string.common_metric_m, meters.toString())
        } else {
            val km = RouteGeometry.metersToKm(meters)
            // Whole kilometres skip the decimals entirely. For example 3.0 prints "3", while 2.5
            // with precision 2 prints "2.50".
            if (km == km.toLong().toDouble()) {
                context.getString(R.string.common_metric_km, "%d".format(km.toLong()))
            } else {
                context.getString(R.string.common_metric_km, formatDecimal(km, precision))
            }
        }
    }

    fun formatDecimal(number: Double, precision: Int, locale: Locale = Locale.getDefault()): String {
        // Formatting follows the locale's digits and separator. The replace then forces a dot, so
        // in a comma locale 3.14159 with precision 2 goes "3,14" to "3.14".
        return "%.${precision}f".format(locale, number).replace(",", ".")
    }

    fun formatTrimmed(number: Double, removeZeroAtTheEnd: Boolean = true): String {
        // Locale.US already writes a dot. With one fractional digit, ".0" can only be the whole
        // fraction, so 2.04 goes "2.0" to "2" and 2.06 gives "2.1".
        val res = "%.01f".format(Locale.US, number).replace(",", ".")
        return if (removeZeroAtTheEnd) {
            res.replace(".0", "")
        } else {
            res
        }
    }

    fun formatDecimalFloat(number: Float, precision: Int, locale: Locale = Locale.getDefault()) =
        formatDecimal(number.toDouble(), precision, locale)

    fun formatFloatTrimmed(number: Float, removeZeroAtTheEnd: Boolean = true) =
        formatTrimmed(number.toDouble(), removeZeroAtTheEnd)

    /**
     * For non-whole values "%s" uses Double's own string form. Magnitudes from 10^7 upward can
     * therefore come out in exponent notation, such as "1.23456785E7".
     */
    fun formatDoubleSmart(d: Double): String {
        return if (d == d.toLong().toDouble()) {
            "%d".format(d.toLong())
        } else {
            "%s".format(d)
        }
    }

    /**
     * Преобразует строку с ценой в число в минимальных единицах валюты
     * Оставляет только цифры и, если [precision] больше нуля, первый разделитель (точку или запятую)
     */
    fun parsePrice(
        price: String,
        precision: Int = PultSettings.currency?.pricePrecision ?: 0,
    ): Int {
        // This flag is set on the first separator even when that separator is not kept, so only
        // the first one can ever be appended. For example "abc12.5" with precision 2 filters to
        // "12.5", which becomes 1250.
        var foundPoint = false
        val filteredString = buildString {
            for (c in price) {
                val isPoint = c == ',' || c == '.'
                val isAllowed = c.isDigit() || (precision > 0 && !foundPoint && isPoint)
                if (isAllowed) {
                    append(c)
                }

                if (isPoint) {
                    foundPoint = true
                }

            }
        }

        // Input with no digits, such as "" or "abc", fails to parse and returns 0.
        return roundPrice(filteredString.toDoubleOrNull() ?: 0.0, precision)
    }

    fun formatCoordinate(value: Double): String {
        // NaN becomes "0.000000". Locale.CANADA gives a dot separator and six fractional digits,
        // such as 37.6 to "37.600000".
        val lon = if (value.isNaN()) 0.0 else value
        return "%.6f".format(Locale.CANADA, lon).replace(",", ".")
    }

    fun roundToPrecision(value: Double, precision: Int): Double {
        return if (precision > 0) {
            val power = 10.0.pow(precision)

            // усечение (без округления) до precision знаков после запятой
            val longValue = (value * power).toLong()

            longValue / power
        } else {
            value
        }
    }

    /**
     * Переводит цену в минимальные единицы валюты
     * Если [precision] больше нуля, умножает на 10^precision и округляет, иначе отбрасывает дробную часть
     */
    fun roundPrice(price: Double, precision: Int = PultSettings.currency?.pricePrecision ?: 0): Int {

        // With precision above zero, roundToInt rounds ties upward, so 12.5 at precision 1 gives
        // 125. With precision 0, toInt truncates, so 3.7 gives 3. roundToInt throws on NaN.
        return if (precision > 0) {
            val power = 10.0.pow(precision)
            (price * power).roundToInt()
        } else {
            price.toInt()
        }
    }

    /**
     * Округляет [value] до ближайшего числа, кратного [precision]
     */
    fun roundToStep(value: Int, precision: Int = 10): Int {
        val stepFloat = if (precision > 0) precision.toFloat() else 1.0f
        // For example 47 gives 4.7, then 5, then 50. Ties round upward, so 45 gives 50 and -45
        // gives -40. A step of 0 divides by 1 but multiplies by 0, so the result is always 0.
        return ((value / stepFloat).roundToInt()) * precision
    }

    /**
     * Holds an amount in minimal currency units plus display options. The currency default is read
     * from PultSettings once, when the object is built, so later currency changes do not reach an
     * existing Price.
     */
    class Price {

        /**
         * Цена в минимальных единицах валюты
         */
        val value: Double

        /**
         * Валюта отображения цены, может быть null
         */
        val currency: CurrencyModel? = PultSettings.currency

        /**
         * Both are used only by toDisplayString: the prefix goes before the number and the suffix
         * after the currency icon. formatPlain ignores them.
         */
        var prefix: String? = null
        var suffix: String? = null

        /**
         * Read by formatNumber. NONE leaves the number as is, B2_BY_A wraps it in the "price from"
         * string, and any other type prefixes "≈".
         */
        var approximation: TariffType = TariffType.NONE

        /**
         * Grouping applies only in toDisplayString. formatPlain always passes false.
         */
        var spaced = true

        var showCurrency = true

        constructor(price: Int) {
            this.value = price.toDouble()
        }

        constructor(price: Long) {
            this.value = price.toDouble()
        }

        constructor(price: Double) {
            this.value = price
        }

        fun formatNumber(price: Double, precision: Int, explodeWithSpace: Boolean): String {
            // A fractional amount with precision 0 still shows two decimals: 150.5 prints as
            // "150.50". Only the pattern changes here, and the later division still uses the
            // original precision.
            val correctPrecision = if (price - price.toLong() != 0.0 && precision == 0) 2 else precision
            val zeros = if (correctPrecision > 0) {
                "." + "0".repeat(correctPrecision)
            } else {
                ""
            }

            val formatter = if (explodeWithSpace) {
                var symbols = DecimalFormatSymbols(Locale.getDefault())
                // A non-breaking space keeps groups on one line. DecimalFormat groups in threes,
                // so 1234567 becomes "1 234 567".
                symbols.groupingSeparator = '\u00A0' // неразрывный пробел
                DecimalFormat("#,###,###,##0${zeros}", symbols)
            } else {
                // This pattern has no grouping. The default locale's symbols still apply, so the
                // decimal separator may be a comma.
                DecimalFormat("##0${zeros}")
            }

            val formatNumber = if (precision > 0) {
                // This converts minimal units to major units: 12345 at precision 2 becomes 123.45.
                // DecimalFormat rounds extra digits half-even.
                formatter.format(price / 10.0.pow(precision))
            } else {
                formatter.format(price)
            }
            return when (approximation) {
                TariffType.B2_BY_A -> {
                    // With no application context, the B2_BY_A case falls back to the plain "≈"
                    // prefix.
                    val context = PultApp.context
                    context?.getString(R.string.common_price_from, formatNumber)
                        ?: ("\u2248$formatNumber")
                }

                TariffType.NONE -> formatNumber
                else -> "\u2248$formatNumber"
            }
        }

        fun formatPlain(): String {
            val precision = currency?.pricePrecision ?: 0
            return formatNumber(value, precision, false)
        }

        fun toDisplayString(): String {
            val precision = currency?.pricePrecision ?: 0

            val text = StringBuilder()

            if (text.isEmpty()) {
                text.append(formatNumber(value, precision, spaced))
            }
            // The non-breaking space is added even when currency is null; the icon then falls back
            // to "", leaving a trailing space.
            text.append('\u00A0')
            text.append(currency?.icon ?: "")

            // The prefix is inserted only after the number and icon are built, so it lands at the
            // very start.
            prefix?.let { text.insert(0, it) }
            suffix?.let { text.append(it) }
            return text.toString()
        }

        /**
         * Returns the same instance for chains such as
         * Builder(p).withApproximation(t).withCurrency(false).format().
         */
        fun withApproximation(type: TariffType): Price {
            approximation = type
            return this
        }

        fun withSpaced(flag: Boolean): Price {
            spaced = flag
            return this
        }

        fun withCurrency(flag: Boolean): Price {
            showCurrency = flag
            return this
        }

        /**
         * With showCurrency false, the output has no icon, no prefix or suffix, and no grouping,
         * whatever spaced holds.
         */
        fun format(): String = if (showCurrency) toDisplayString() else formatPlain()

        companion object {
            fun createInputFilter(): InputFilter {
                // Precision is read when the filter is created, so a filter made before a currency
                // change keeps the old precision.
                val precision = PultSettings.currency?.pricePrecision ?: 0
                return DecimalInputFilter(precision)
            }

            // Precision 2 gives "0.00", always with a dot. With withCurrency it adds a
            // non-breaking space and the current icon.
            fun zeroPlaceholder(withCurrency: Boolean = false): String {
                val precision = PultSettings.currency?.pricePrecision ?: 0

                val text = StringBuilder()
                if (precision > 0) {
                    text.append("0." + "0".repeat(precision))
                } else {
                    text.append("0")
                }

                if (withCurrency) {
                    text.append('\u00A0')
                    text.append(PultSettings.currency?.icon ?: "")
                }

                return text.toString()
            }
        }

    }

    object TimeFormatter {
        /**
         * Splits minutes into days, hours within the day and minutes, so 1500 gives (1, 1, 0).
         * When all three parts are zero the minute part becomes 1, so 0 gives (0, 0, 1).
         */
        fun splitMinutes(min: Int):Triple<Int, Int, Int> {
            val dd: Int = min / 24 / 60
            val hh: Int = min / 60 % 24
            val mm: Int = min % 60
            return Triple(dd, hh, if (dd > 0 || hh > 0 || mm > 0) mm else 1)
        }

        /**
         * Hours are not wrapped into days: 1500 gives (25, 0).
         */
        fun splitMinutesPair(min: Int):Pair<Int, Int> {
            val hh: Int = min / 60
            val mm: Int = min % 60
            return Pair(hh, mm)
        }

        /**
         * Hours are not capped either: 3725 gives [1, 2, 5] and 90000 gives [25, 0, 0].
         */
        fun splitSeconds(sec: Int): IntArray {
            val hh: Int = sec / 3600
            val mm: Int = sec % 3600 / 60
            val ss: Int = sec % 60
            return intArrayOf(hh, mm, ss)
        }

        /**
         * Takes seconds and splits the whole minutes, then prints only the largest non-zero unit.
         * Because splitMinutes turns zero into one minute, any input under 60 seconds prints as 1
         * minute.
         */
        fun formatMinutesSpoken(ctx: Context, sec: Int): String {
            val pair = splitMinutes(sec / 60)
            if (pair.first > 0) {
                return "" + pair.first + " " + ctx.resources.getString(R.string.common_days_short)
            }
            if (pair.second > 0) {
                val suffix = ctx.resources.getString(R.string.common_hours_short)
                // Examples: 1 h 19 m gives "1"; 1 h 45 m gives "2"; 1 h 30 m gives "1.5". Anything
                // from 20 to 40 minutes other than 30 gives "~1.5".
                return if (pair.third < 20) { // говорим целые числа если близко к краям
                    "" + pair.second + " " + suffix
                } else if (pair.third > 40) {
                    "" + (pair.second + 1) + " " + suffix
                } else if (pair.third == 30) {
                    "" + pair.second + ".5 " + suffix
                } else {
                    "~" + pair.second + ".5 " + suffix
                }
            }
            if (pair.third > 0) {
                return "" + pair.third + " " + ctx.resources.getString(R.string.common_minutes_short)
            }
            return "" + sec + " " + ctx.resources.getString(R.string.common_seconds_short)
        }

        /**
         * Zero parts are left out and the rest joined by spaces, so 3605 gives "1 h 5 s" in the
         * resource wording. Zero alone gets an explicit "0 s".
         */
        fun formatDurationWords(context: Context, sec: Int): String {
            if (sec == 0) {
                return "0 " + context.getString(R.string.common_seconds_short)
            }
            val result = ArrayList<String>()
            val dms = splitSeconds(sec)
            val hh = dms[0]
            val mm = dms[1]
            val ss = dms[2]
            if (hh > 0) {
                result.add("" + hh + " " + context.resources.getString(R.string.common_hours_short))
            }
            if (mm > 0) {
                result.add("" + mm + " " + context.resources.getString(R.string.common_minutes_short))
            }
            if (ss > 0) {
                result.add("" + ss + " " + context.resources.getString(R.string.common_seconds_short))
            }
            return result.joinToString(" ")
        }

        fun formatClock(sec: Long): String {
            // The Long is narrowed to Int before abs, and the sign is dropped, so -65 prints like
            // 65.
            val dms = splitSeconds(abs(sec.toInt()))
            val hh = dms[0]
            val mm = dms[1]
            val ss = dms[2]
            // Hours appear only when non-zero, while minutes and seconds are always padded to two
            // digits. So 65 gives "01:05" and 3725 gives "1:02:05".
            val h = if (hh > 0) {
                "$hh:"
            } else {
                ""
            }
            val m = if (mm < 10) "0$mm" else mm
            val s = if (ss < 10) "0$ss" else ss
            return "$h$m:$s"
        }

        fun ceilMinutes(sec: Double): Int {
            // Rounds a positive fraction of a minute up: 61 s gives 1 plus 1, so 2, and 120 s
            // gives 2. For negative input the remainder is not positive, so -30 s gives 0.
            var minutes: Int = (sec / 60f).toInt()
            if (sec / 60f % 1.0 > 0) {
                minutes++
            }
            return minutes
        }
    }
}

/**
 * Both aliases name the same object, so AmountFormatter.Builder and NumberFormatter.Builder are
 * the same calls.
 */
typealias AmountFormatter = NumberFormatter

/** The price builder, named so by its callers in this package. */
typealias Price = NumberFormatter.Price
