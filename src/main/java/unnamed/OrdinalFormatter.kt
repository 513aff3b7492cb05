/*
 * Turns an integer into an ordinal string for a language code, for example 2 becomes "2nd" in
 * English. format chooses the language-specific builder, and some builders also take a grammatical
 * gender. Each builder either appends a suffix to the decimal number or places a fixed word before
 * or after it.
 */
package unnamed

import java.util.Locale

object OrdinalFormatter {
    enum class Gender(val value: Int) {
        MALE(0),
        FEMALE(1);
    }

    /**
     * The code is lowercased first, so "EN" works like "en"; format(3, "EN") gives "3rd". A
     * language with no case here gets the number followed by a period, so 5 becomes "5.".
     */
    fun format(number: Int, lang_code: String = Locale.getDefault().language, gender: Gender = Gender.MALE): String {
        return when (lang_code.toLowerCase()) {
            "ca" -> formatCatalan(number, gender)
            "en" -> formatEnglish(number)
            "es" -> formatSpanish(number, gender)
            "fr" -> formatFrench(number, gender)
            "ga" -> formatIrish(number)
            "it" -> formatItalian(number, gender)
            "ja" -> formatJapanese(number)
            "nl" -> formatDutch(number)
            "pt" -> formatPortuguese(number, gender)
            "ru" -> formatRussian(number)
            "th" -> formatThai(number)
            "zh" -> formatChinese(number)
            else -> "$number."
        }
    }

    fun formatCatalan(number: Int, gender: Gender) = with(StringBuilder()) {
        append(number)
        if (Gender.MALE == gender) {
            // For masculine forms, 1 to 4 each have their own suffix and every other number takes
            // "è", so 5 gives "5è". Feminine forms always take "a".
            when (number) {
                1 -> append("r")
                2 -> append("n")
                3 -> append("r")
                4 -> append("t")
                else -> append("è")
            }
        } else if (Gender.FEMALE == gender) {
            append("a")
        }
        toString()
    }

    fun formatEnglish(number: Int) = with(StringBuilder()) {
        append(number)
        // The check on the last two digits must run first, so that 11, 12 and 13 give "th". For
        // example, 112 has tens 12 and gives "112th", while 22 has units 2 and gives "22nd".
        val tens = number % 100
        val units = number % 10
        if (tens in 11..13) {
            append("th")
        } else {
            when (units) {
                1 -> append("st")
                2 -> append("nd")
                3 -> append("rd")
                else -> append("th")
            }
        }
        toString()
    }

    fun formatSpanish(number: Int, gender: Gender) = with(StringBuilder()) {
        append(number)
        when {
            Gender.MALE == gender -> append("º")
            Gender.FEMALE == gender -> append("ª")
        }
        toString()
    }

    fun formatFrench(number: Int, gender: Gender) = with(StringBuilder()) {
        append(number)
        // Only 1 has a gendered suffix; every other number takes "e", whatever the gender.
        if (number == 1) {
            when {
                Gender.MALE == gender -> append("er")
                Gender.FEMALE == gender -> append("re")
            }
        } else {
            append("e")
        }
        toString()
    }

    fun formatIrish(number: Int) = "${number}ú"

    fun formatItalian(number: Int, gender: Gender) = with(StringBuilder()) {
        append(number)
        when {
            Gender.MALE == gender -> append("º")
            Gender.FEMALE == gender -> append("ª")
        }
        toString()
    }

    fun formatJapanese(number: Int) = "${number}番"

    fun formatDutch(number: Int) = "${number}e"

    fun formatPortuguese(number: Int, gender: Gender) = with(StringBuilder()) {
        append(number)
        if (Gender.MALE == gender) {
            append("º")
        } else if (Gender.FEMALE == gender) {
            append("ª")
        }
        toString()
    }

    fun formatRussian(number: Int) = with(StringBuilder()) {
        append(number)
        val units = number % 10
        // The range 10..20 is checked against the whole number, and the rest by last digit. So 13
        // gives "13-ый", 22 gives "22-ой" and 23 gives "23-ий". Because 111 is not in the range,
        // its last digit 1 gives "111-ый".
        if (number in 10..20) {
            append("-").append("ый")
        } else {
            append("-")
            when (units) {
                1 -> append("ый")
                2, 6, 7, 8 -> append("ой")
                3 -> append("ий")
                else -> append("ый")
            }
        }
        toString()
    }

    fun formatThai(number: Int) = with(StringBuilder()) {
        // For 1 and 2 the word goes before the number, for 3 a suffix goes after it, and every
        // other number has a different prefix.
        when (number) {
            1, 2 -> {
                append("ที่")
                append(number)
            }
            3 -> {
                append(number)
                append("ถ")
            }
            else -> {
                append("วันที่")
                append(number)
            }
        }
        toString()
    }

    fun formatChinese(number: Int) = "第${number}"
}
