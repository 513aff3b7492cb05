/*
 * Text helpers for addresses, messages and input fields. They split a bracketed note out of an
 * address, pull digits from the first line of a message, limit price input to one decimal
 * separator, split a number into two parts by pattern, check email format and pick labels from
 * string resources. All of it lives in one object with no mutable state, and the compiled patterns
 * are shared fields. The forwarding members near the top give the same helpers extra names.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.text.InputFilter
import android.text.Spanned

import java.text.DateFormatSymbols
import java.util.regex.Pattern

import ru.seltetia.android.pult.application.PultApp

object AddressParser {
    // The names and forms address, code and label callers use.
    val instance: AddressParser get() = this
    /**
     * The three format overloads reach different helpers, chosen by parameter types: address and
     * city, message string, or context and Message.
     */
    fun format(from: String, city: String?) = parseAddress(from, city)
    fun splitAddress(raw: String, city: String?) = parseAddress(raw, city)
    fun parseStreetAndCity(raw: String, city: String?) = parseAddress(raw, city)
    /**
     * No context is passed here, so getCityLabel falls back to its default PultApp.context.
     */
    fun formatCity(city: Int) = getCityLabel(city)
    fun format(message: String): String? = extractDigits(message)
    fun extractSmsCode(message: String): String? = extractDigits(message)
    fun normalizePhone(phone: String) = digitsOnly(phone)
    fun createPriceFilters(pricePrecision: Int) = priceInputFilters(pricePrecision)
    fun splitPlateNumber(number: String) = splitNumber(number)
    fun pointLabel(context: Context, index: Int) = alphabetChar(context, index)
    fun formatIndex(context: Context, index: Int) = alphabetChar(context, index)
    fun formatPointNumber(context: Context, index: Int) = alphabetChar(context, index)
    fun format(context: Context, message: Message) = messageTitle(context, message)
    fun formatAddress(context: Context, message: Message) = messageTitle(context, message)
    fun describeAddress(context: Context, message: Message) = messageTitle(context, message)
    fun getDayNames() = shortWeekdays()
    fun getDayTitles() = shortWeekdays()


    /**
     * Used with matches, so the whole string must fit. It takes either one non-digit, 3–4 digits
     * and two non-digits, or two non-digits and 3 digits, followed by a required 2–3 digit tail in
     * group 2.
     */
    val splitPattern = Pattern.compile("^(\\D\\d{3,4}\\D{2}|\\D{2}\\d{3})(\\d{2,3})$")
    /**
     * Fallback pattern: 3 digits, or a non-digit plus 3 digits, then 2–3 non-digits. The 2–3 digit
     * tail is optional, so group 2 may be null.
     */
    val altSplitPattern = Pattern.compile("^(\\d{3}\\D{2,3}|\\D\\d{3}\\D{2,3})(\\d{2,3})?$")

    /**
     * Local part of letters, digits and . _ % + -, then one or more dot-terminated labels and a
     * letters-only ending.
     */
    val emailPattern = Pattern.compile("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]+$")

    /**
     * Фильтрует ввод цены так чтоб можно было вводить только одинсимвольный разделитель
     */
    private fun filterPriceInput(pricePrecision: Int, source: CharSequence, start: Int, end: Int,
                                 dest: Spanned, dstart: Int, dend: Int): CharSequence {
        // Seeded from the whole current text, including any range being replaced, so one separator
        // already in the field blocks every new one.
        var hasSeparator = dest.any { (it == ',') || (it == '.') }
        return source.filter {
            val isSeparator = (it == ',') || (it == '.')
            // Non-separators always pass. A separator is dropped when precision is zero or less or
            // one is already present. Example: field "12", pasted "3.4,5", precision 2 gives
            // "3.45". Digits after the separator are not limited here.
            val keep = !(isSeparator && ((pricePrecision <= 0) || hasSeparator))
            if (isSeparator && keep) hasSeparator = true
            keep
        }
    }

    /**
     * A null context gives an empty string. City 0 or 1 picks the obl label, and any other value
     * picks the mos label.
     */
    fun getCityLabel(city: Int, context: Context? = PultApp.context) = if(context == null) "" else when (city) {
        0, 1 -> context.getString(R.string.orders_outside_city_toggle_obl)
        else -> context.getString(R.string.orders_outside_city_toggle_mos)
    } ?: ""

    /**
     * Чистит адресс от кавычек. И добавляет город в конец.
     */
    fun parseAddress(str: String, city: String?): Pair<String, String> {
        if (str.isNotEmpty()) {
            val q1 = str.indexOf('[')
            val q2 = str.indexOf(']')
            // Only the first '[' and first ']' count, and ']' must come after '['. Example: "Main
            // 5 [gate 2] bldg" with city "X" gives ("Main 5 bldg", "gate 2, X").
            if (q1 != -1 && q2 > q1) {
                val list = mutableListOf<String>()
                val note = str.substring(q1 + 1, q2).trim()
                val a1 = str.substring(0, q1).trim()
                // Left untrimmed, so the text after ']' keeps its leading space and still reads
                // apart from a1 when joined.
                val a2 = str.substring(q2 + 1, str.length)
                val fullAddr = a1 + a2
                if (note.isNotEmpty()) {
                    list.add(note)
                }
                if (!city.isNullOrEmpty()) {
                    list.add(city)
                }
                return Pair(fullAddr, list.joinToString(", "))
            }
        }
        // Without a valid bracket pair the address is returned unchanged, and a null city becomes
        // an empty string.
        return Pair(str, city ?: "")
    }

    /**
     * Извлекает цифры из первого или последнего слова первой строки сообщения
     */
    fun extractDigits(mess: String): String? {
        try {
            val list = mess.split("\n")
            val firstLine = list.getOrNull(0) ?: return null
            // The first word is tried only when the line has a space. A line such as "code:1234"
            // has none and returns null.
            val firstSpaceIndex = firstLine.indexOf(' ')
            if (firstSpaceIndex != -1) {
                val firstWord = firstLine.substring(0, firstSpaceIndex)
                val digitsOnly = firstWord.filter { it.isDigit() }
                if (digitsOnly.isNotEmpty()) {
                    return digitsOnly
                }
            }
            val lastSpaceIndex = firstLine.lastIndexOf(' ')
            if (lastSpaceIndex != -1) {
                // The substring starts at the space itself. The digit filter discards it, so "Your
                // code 5678" gives "5678".
                val lastWord = firstLine.substring(lastSpaceIndex)
                val digitsOnly = lastWord.filter { it.isDigit() }
                if (digitsOnly.isNotEmpty()) {
                    return digitsOnly
                }
            }
        } catch (e: Throwable) {
            //do nothing
        }
        // Reached when neither word has digits or anything above throws.
        return null
    }

    /**
     * A single filter in an array, ready for an EditText's filters; pricePrecision is captured for
     * every later edit.
     */
    fun priceInputFilters(pricePrecision: Int): Array<InputFilter> {
        return arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                filterPriceInput(pricePrecision, source, start, end, dest, dstart, dend)
            }
        )
    }

    /**
     * Возвращает букву алфавита, используется для возвращения буквы по номеру.
     */
    fun alphabetChar(context: Context, number: Int): Char {
        val alphabet = context.getString(R.string.alphabet)
        // Indexes past the end wrap around. With a 26-letter alphabet, 27 gives index 1. The
        // number must not be negative.
        return if (number > (alphabet.length - 1)) alphabet[number % alphabet.length] else alphabet[number]
    }

    fun messageTitle(context: Context, message: Message) = when {
        // A non-empty title wins. Only when it is null or empty is a label chosen by type.
        message.title.orEmpty().isNotEmpty() -> message.title.orEmpty()
        else -> {
            when (message.type) {
                MessageType2.SOS_REQUIRED -> context.getString(R.string.message_title_sos_required)
                MessageType2.SOS_CANCELED -> context.getString(R.string.message_title_sos_canceled)
                MessageType2.FEEDBACK -> context.getString(R.string.message_title_feedback)
                MessageType2.REQUEST_MONEY -> context.getString(R.string.message_title_request_money)
                MessageType2.ORDER_CANCELED -> context.getString(R.string.message_title_order_canceled)
                MessageType2.ORDER_RESERVATION_CANCELED -> context.getString(R.string.message_title_book_canceled)
                MessageType2.IMPORTANT -> context.getString(R.string.message_title_important)
                MessageType2.CLIENT_MESSAGE -> context.getString(R.string.message_title_from_client)
                MessageType2.CLIENT_LOCATION -> context.getString(R.string.message_title_client_location)
                MessageType2.REMOVED_FROM_LINE -> context.getString(R.string.message_title_removed_from_line)
                MessageType2.AUTO_INSPECTION -> context.getString(R.string.label_photo_validator)
                MessageType2.PAYMENT_VERIFIED -> context.getString(R.string.message_title_payment_verified)
                else -> context.getString(R.string.message_title_default)
            }
        }
    }

    /**
     * Выдирает только цифры из строки.
     */
    fun digitsOnly(text: String) = text.filter { it.isDigit() }

    /**
     * Разделяет номер на две части.
     */
    fun splitNumber(number: String): Pair<String, String> {
        // Example: "A123BC77" gives ("A123BC", "77"). "A123BC" fails here because the tail is
        // required.
        val m = splitPattern.matcher(number)
        if (m.matches()) {
            return Pair(m.group(1), m.group(2))
        }
        val m2 = altSplitPattern.matcher(number)
        if (m2.matches()) {
            // "A123BC" matches here without a tail and gives ("A123BC", "").
            return Pair(m2.group(1), m2.group(2) ?: "")
        }
        // Anything matching neither pattern stays whole, with an empty second part.
        return Pair(number, "")
    }

    /**
     * Проверка email на формат
     */
    fun isValidEmail(email: String) = email.isNotEmpty() && emailPattern.matcher(email).matches()

    /**
     * Возвращает дни недели в нужной локализации
     */
    fun shortWeekdays(): List<String> = DateFormatSymbols(LocaleProvider.localeFor()).run {
        // DateFormatSymbols leaves index 0 empty and starts at Sunday in index 1. Taking index 2
        // onward and appending Sunday gives a Monday-first list of seven.
        val mutableList = shortWeekdays.copyOfRange(2, shortWeekdays.size).toMutableList()
        mutableList.add(shortWeekdays[1])
        mutableList
    }


    /**
     * определяет тип банковской карты, по первой цифре номера
     */
    fun cardBrand(firstDigit: Char) = when (firstDigit) {
        '4' -> "VISA"
        '5' -> "MC"
        '2' -> "MIR"
        '3' -> "AE"
        '6' -> "Discover"
        else -> "CARD"
    }
}

/**
 * A second name for the same object; both refer to one instance.
 */
typealias AddressFormatter = AddressParser
