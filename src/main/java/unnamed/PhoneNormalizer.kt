package unnamed

import android.content.Context

import kotlin.jvm.JvmStatic

/**
 * Phone normalizer/formatter/validator.
 *
 * Validation is done by [matchesTemplate]: template prefix + digit count.
 * [formatPhone] and [normalizeDigits] are lenient: the mask is applied only as far as there
 * are digits, and no length check is made. [isValidPhone] returns true only when the number
 * matches the template detected for it.
 */
object PhoneNormalizer {
    val MOBILE_REGEX = "^(89|789)".toRegex()
    private val SPECIAL_8XXX_REGEX = "^(8025|8029|8033|8044)".toRegex()
    val PREFIX_660_REGEX = "^(660)".toRegex()

    /**
     * Extracts the digit characters from the input; returns an empty string for null.
     * Unlike [formatPhone], never applies a mask and never truncates.
     */
    @JvmStatic
    fun normalizeDigits(formattedPhoneNumber: String?): String {
        if (formattedPhoneNumber == null) return ""
        val builder = StringBuilder()
        // Char.isDigit accepts any Unicode digit, not only ASCII 0-9.
        for (c in formattedPhoneNumber.indices) {
            val symbol: Char = formattedPhoneNumber[c]
            if (symbol.isDigit()) {
                builder.append(symbol)
            }
        }
        return builder.toString()
    }

    fun formatPhone(phoneNumber: String, template: PhoneCountry): String {
        val digits = normalizeDigits(phoneNumber)
        // Input with no digits returns only "+" and the country code.
        if (digits.isEmpty()) return "+${template.code}"

        val formatted = buildString {
            append("+")
            var digitIndex = 0
            for (maskChar in template.mask) {
                when {
                    // Digits in the mask are placeholders like '#' and are never copied. Mask "###
                    // ##-##" with digits "12345" gives "+123 45". Digits beyond the mask's slots
                    // are dropped.
                    maskChar == '#' || maskChar.isDigit() -> {
                        if (digitIndex < digits.length) append(digits[digitIndex++])
                    }

                    digitIndex < digits.length -> {
                        // Separator: emitted only while digits remain, so it never trails the number.
                        append(maskChar)
                    }
                }
            }
        }
        return formatted
    }

    fun isValidPhone(context: Context, phone: String?): Boolean {
        if (phone.isNullOrEmpty()) return false
        // A number for which no template is detected is invalid.
        val matched = PhoneTemplateManager.detectTemplate(context, phone) ?: return false
        return matchesTemplate(phone, matched)
    }


    fun matchesTemplate(number: String?, template: PhoneCountry): Boolean {
        if (number.isNullOrBlank()) return false
        val digits = normalizeDigits(number)
        if (!template.prefixes.any { digits.startsWith(it) }) return false
        // Both bounds are inclusive and count digits only, so separators and "+" don't affect
        // length.
        return digits.length in template.minLength..template.maxLength
    }
}
