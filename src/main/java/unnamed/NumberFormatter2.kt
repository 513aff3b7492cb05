/*
 * Formats numbers to a set number of decimals, and prints a bare integer when the value rounds to
 * a whole number.
 */
package unnamed

import java.util.Locale
import kotlin.math.pow

object NumberFormatter2 {

    @JvmOverloads
    fun formatDecimal(value: Double, precision: Int = 2): String {
        val digits = 10.0.pow(precision.toDouble())
        val decimalNumber = Math.round(value * digits).toDouble() / digits
        val decimalPart = decimalNumber.toLong()
        // With precision 2, 2.004 rounds to 200 hundredths, which is whole, so it prints "2". 1.5
        // is not whole, so the original value prints as "1.50" in the default locale.
        if (decimalNumber == decimalPart.toDouble()) {
            return String.format("%d", decimalPart)
        }
        return String.format(Locale.getDefault(), "%." + precision + "f", value)
    }


    @JvmOverloads
    fun formatFloat(value: Float, precision: Int = 2): String {
        return formatDecimal(value.toDouble(), precision)
    }
}
