package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

object MathUtils {
    /** Rounds half up to [precision] decimal places, e.g. 55.123456 to 3 places gives 55.123. */
    fun roundToPrecision(value: Double, precision: Int): Double =
        BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).toDouble()
}
