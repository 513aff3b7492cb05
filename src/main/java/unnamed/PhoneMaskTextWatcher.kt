package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats a phone field with the mask of a country template while the user types: "+", then the
 * digits laid into the template's mask ("7(###) ###-##-##" gives "+7(900) 123-45-67"). The country
 * code stays in front and the cursor is kept behind it. Disabled, the field is left as typed.
 */
class PhoneMaskTextWatcher<T>(private val editText: T) : TextWatcher, SelectionListener
        where T : EditText, T : SelectableView {

    var template: PhoneCountry = PhoneTemplateManager.getDefaultTemplate()
        private set

    var isEnabled = true

    private var selfChange = false
    private var digitsBefore = ""
    private var deletedAt = -1

    init {
        editText.addTextChangedListener(this)
        editText.setOnSelectionChangedListener(this)
    }

    /** The text as shown, with the mask. */
    val text: String
        get() = editText.text?.toString().orEmpty()

    /** The digits only, country code included. */
    val phone: String
        get() = unmaskedText()

    fun unmaskedText(): String = PhoneNormalizer.normalizeDigits(text)

    /** Switches the country: the digits after the old code move behind the new code. */
    fun setTemplate(template: PhoneCountry) {
        val rest = unmaskedText().removePrefix(this.template.code)
        this.template = template
        if (isEnabled) apply(template.code + rest)
    }

    /** Starts the field with the code of the SIM's (or else the locale's) country. */
    fun setInitialText(context: Context) {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: context.resources.configuration.locales[0].country
        PhoneTemplateManager.findByCountryCode(context, country)?.let { template = it }
        reset()
    }

    fun attach(context: Context) = setInitialText(context)

    /** Empties the field; with the mask on it then holds the country code alone. */
    fun reset() {
        if (isEnabled) apply(template.code) else setText("")
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (selfChange) return
        digitsBefore = PhoneNormalizer.normalizeDigits(s.toString())
        // A deletion of only a separator removes the digit in front of it instead.
        deletedAt = if (count > 0 && after == 0) start else -1
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        if (selfChange || !isEnabled) return
        var digits = PhoneNormalizer.normalizeDigits(editable.toString())
        if (deletedAt >= 0 && digits == digitsBefore && digits.length > template.code.length) {
            val digitsInFront = PhoneNormalizer.normalizeDigits(editable.substring(0, minOf(deletedAt, editable.length))).length
            if (digitsInFront > template.code.length) digits = digits.removeRange(digitsInFront - 1, digitsInFront)
        }
        apply(digits)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (!isEnabled || selfChange) return
        val prefix = template.code.length + 1
        if (selStart < prefix && selStart == selEnd && editText.length() >= prefix) {
            editText.setSelection(prefix)
        }
    }

    private fun apply(digits: String) {
        val withCode = if (digits.startsWith(template.code)) digits else template.code + digits
        setText(if (template.mask.isEmpty()) "+$withCode" else PhoneNormalizer.formatPhone(withCode, template))
    }

    private fun setText(value: String) {
        if (value == text) return
        selfChange = true
        editText.setText(value)
        editText.setSelection(value.length)
        selfChange = false
    }
}
