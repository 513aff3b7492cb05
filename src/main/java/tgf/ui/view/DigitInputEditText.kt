/*
 * Edits a number held as an integer price scaled by 10^precision, so 1250 with precision 2 is
 * shown as "12.50". Two input filters run in order: the first drops surplus separators and digits
 * past the precision, and the second caps the length at maxLength. Each text change that differs
 * from previousText is reparsed into price and passed to onChangedCallback. set_price formats a
 * value and writes it with setText, so it takes that same path. Gaining focus selects the whole
 * text, losing focus fills in 0 in an empty field whose hint is empty, and an optional suffix is
 * painted after the text.
 */
package tgf.ui.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import java.math.BigDecimal
import java.text.DecimalFormat
import androidx.appcompat.widget.AppCompatEditText

/**
 * @opt:
 *      priceFormat=##0
 *      precision=0
 */
public class DigitInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    // precision=0
    var precision = 0
    var previousText: String? = null
        set(previousText) {
            field = previousText
        }
    /**
     * Updated only from onTextChanged; set_price reaches it only through the text.
     */
    var price = 0
    /**
     * Main-thread handler used to delay the select-all after focus.
     */
    private val handler = Handler(Looper.getMainLooper())
    var onChangedCallback: ((Int) -> Unit)? = null

    // priceFormat=##0
    var priceFormat = DecimalFormat("##0")
    /**
     * Read by filterLength on each edit, so set_max_length applies to the next edit without
     * resetting the filters.
     */
    var maxLength = 7
    /**
     * Keeps only digits and, when precision is above 0, the first separator; later separators and
     * other characters are skipped. With precision 0, a separator is dropped and the digits around
     * it join, so "12.5" reads as 125.
     */
    private fun get_input_price(): Int {
        var input_price = 0
        val text = this.text
        val s = text?.toString()?.trim()?.toString()
        if (s != null && s.length > 0) {
            val length = s.length
            val digits = StringBuilder(length)
            var hasSeparator = false
            for (i in 0 until length) {
                val c = s[i]
                val l_isSeparator_0 = (((c == DigitInputEditText.DECIMAL_SEPARATOR_COMMA) || (c == DigitInputEditText.DECIMAL_SEPARATOR_DOT)))
                val l_isPositionAllow_1 = (((Character.isDigit(c) || ((precision > 0 && !hasSeparator) && l_isSeparator_0))))
                if (l_isSeparator_0) {
                    hasSeparator = true
                }
                if (l_isPositionAllow_1) {
                    digits.append(c)
                }
            }
            input_price = parsePrice(digits.toString())
        }
        return input_price
    }

    fun formatPrice(price: Int): String {
        // Precision 2 and price 1234 give 1234 / 100 = 12.34, formatted with "##0.00" as "12.34".
        // DecimalFormat uses the default locale's decimal symbol.
        val s: String = if (precision > 0) priceFormat.format(price / Math.pow(10.0, this.precision.toDouble())) else priceFormat.format(price.toLong())
        return s
    }

    /**
     * Returns the range 0..trimmed length, whose ends serve as selection start and end to select
     * the whole text; null text gives null.
     */
    fun getTextRange(text: String?): IntRange? {
        var range: IntRange? = null
        if (text != null) {
            val trimmed = text.trim()
            range = IntRange(0, trimmed.length)
        }
        return range
    }

    public override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val s = text?.toString()
        // Comparing with previousText stops repeated reports for unchanged text.
        if (previousText != s) {
            val isSeparator = ((s != null) && (s.startsWith(".") || s.startsWith(",")))
            if (isSeparator.not()) {
                previousText = s
                price = get_input_price()
                onChangedCallback?.invoke(price)
            } else {
                // A leading separator gets a 0 in front. setText re-enters onTextChanged with, for
                // example, "0.5", which is then parsed normally, and the cursor moves to the end.
                val newText = "0" + s
                setText(newText)
                var length = -1
                if (this.text != null) {
                    length = this.text!!.length
                }
                if (length >= 0) {
                    setSelection(length)
                }
            }
        }
    }

    fun addPrice(add: Int) {
        val edit = get_price()
        if (edit != -1) {
            this.set_price(edit + add)
        }
    }

    /**
     * A comma becomes a dot before parsing, and BigDecimal built from the double's string shifts
     * the point exactly, so "12.5" with precision 2 gives 1250. Unparseable or empty input yields
     * 0.
     */
    fun parsePrice(price: String): Int {
        var parsed_value = 0
        var parsed: Double?
        parsed = price.replace(',', '.').toDoubleOrNull()
        if (parsed != null) {
            parsed_value = if (precision > 0) BigDecimal(parsed.toString()).movePointRight(this.precision).toInt() else parsed.toInt()
        }
        return parsed_value
    }

    fun set_on_changed_callback(callback: (Int) -> Unit) {
        this.onChangedCallback = callback
    }

    fun set_precision(precision: Int) {
        this.precision = precision
        // Precision 3 gives "##0.000". The stored integer is rewritten in the new scale, so 1250
        // shown as "12.50" becomes "1.250" and still parses to 1250.
        this.priceFormat = DecimalFormat("##0" + (if (precision > 0) "." + "0".repeat(precision) else ""))
        if (this.price != 0) {
            set_price(this.price)
        }
    }

    /**
     * The select-all is posted 120 ms later on the main thread; anyway applies it even without
     * focus.
     */
    fun set_selection_price(anyway: Boolean = false) {
        if (anyway || isFocused) {
            val text = this.text
            val range = getTextRange(text?.toString())
            if (range != null) {
                handler.postDelayed({ selectRange(this@DigitInputEditText, range) }, 120)
            }
        }
    }

    fun get_price(): Int {
        return price
    }

    /** A unit drawn after the number (the currency sign); it is not part of the text or the price. */
    private var suffix = ""

    fun set_suffix(suffix: String) {
        this.suffix = suffix
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (suffix.isNotEmpty()) {
            // The suffix is placed one space past the measured text width, using the same paint
            // and baseline as the text.
            val x = compoundPaddingLeft + paint.measureText((text?.toString() ?: "") + " ")
            canvas.drawText(suffix, x, baseline.toFloat(), paint)
        }
    }

    fun set_max_length(length: Int) {
        this.maxLength = length
    }

    fun set_price(price: Int) {
        val text = formatPrice(price)
        setText(text)
        /* setText() lead to onTextChanged callback. */
    }


    companion object {
        val DECIMAL_SEPARATOR_COMMA = ','
        val DECIMAL_SEPARATOR_DOT = '.'

        private fun selectRange(editText: DigitInputEditText, range: IntRange) {
            // setSelection throws if the text got shorter during the delay; runCatching drops
            // that.
            runCatching {
                editText.setSelection(range.first, range.last)
            }
        }

        /**
         * Losing focus with empty text writes 0 only when the hint is non-null and empty.
         */
        fun onFocusChange(editText: DigitInputEditText, v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                editText.set_selection_price()
            } else {
                val text = editText.text
                if ((text != null) && (text.length == 0)) {
                    val hint = editText.hint
                    if (hint != null && hint.length == 0) {
                        editText.set_price(0)
                    }
                }
            }
        }

        private fun filterDecimals(
                editText: DigitInputEditText,
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
        ): CharSequence {
            var separatorPosition = -1
            var i = 0
            val length = dest.length
            while (i < length) {
                val c = dest[i]
                if ((c == DECIMAL_SEPARATOR_COMMA) || (c == DECIMAL_SEPARATOR_DOT)) {
                    separatorPosition = i
                    break
                }
                i++
            }
            // A separator inside the replaced span [dstart, dend) is about to be removed, so it
            // does not count.
            var hasSeparator = (separatorPosition != -1) && !((separatorPosition >= dstart) && (separatorPosition < dend))

            /* prevent user from entering precision exceeding chars. */
            if ((separatorPosition != -1) && (dstart > separatorPosition) && (dest.length - (dend - dstart) - separatorPosition > editText.precision)) {
                return ""
            }

            val out = StringBuilder()
            var i2 = 0
            val length2 = source.length
            while (i2 < length2) {
                val cs = source[i2]
                val isSeparator = (((cs == DECIMAL_SEPARATOR_COMMA) || (cs == DECIMAL_SEPARATOR_DOT)))
                // A separator is dropped when decimals are off or the text already has one; the
                // first one kept from the source counts too.
                val isSeparatorOverflowing = ((isSeparator) && ((editText.precision <= 0) || (hasSeparator)))
                if (isSeparatorOverflowing.not()) {
                    out.append(cs)
                    if (isSeparator) hasSeparator = true
                }
                i2++
            }
            // Always returns a replacement, never null, so the filtered output takes the place of
            // the source.
            return out
        }

        /**
         * @see [InputFilter]
         */
        private fun filterLength(
                editText: DigitInputEditText,
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
        ): CharSequence? {
            // Room left once the replaced span is removed. Example: maxLength 7, dest "123456" and
            // inserting "89" give keep 1, so only "8" goes in.
            val keep = editText.maxLength - (dest.length - (dend - dstart))
            return if (keep <= 0) {
                ""
            } else if (keep >= (end - start)) {
                null // keep original
            } else {
                var min = start + keep
                // A cut that would split a surrogate pair moves back one char, and if nothing
                // remains the insertion is dropped.
                val isEndingHighSurrogate = Character.isHighSurrogate(source[min - 1])
                if (isEndingHighSurrogate) {
                    if (--min == start) {
                        return ""
                    }
                }
                source.subSequence(start, min)
            }
        }
    }

    init {
        // The filters and focus listener are skipped in the layout editor preview.
        if (!isInEditMode) {
            // Filters run in array order, so filterLength sees the output of filterDecimals.
            setFilters(
                arrayOf(
                    InputFilter { source, start, end, dest, dstart, dend -> filterDecimals(this@DigitInputEditText, source, start, end, dest, dstart, dend); },
                    InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int -> filterLength(this@DigitInputEditText, source, start, end, dest!!, dstart, dend) }
                )
            )
            setOnFocusChangeListener { v: View?, hasFocus: Boolean -> onFocusChange(this@DigitInputEditText, v, hasFocus); }
        }
    }
}
