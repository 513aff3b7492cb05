/*
 * Builds input validators for each pair of FieldId and CountryCode. createValidator returns a
 * RegexValidator, which accepts text that fully matches any one of its compiled patterns. Any
 * field or country without a pattern here gets a NotEmptyValidator instead. Each validator returns
 * a pair of a validity flag and an error message, and the message is null exactly when the text
 * passes. Error texts are read from the Context once, when the validator is created, not each time
 * validate runs.
 */
package unnamed

import android.content.Context
import java.util.regex.Pattern
import ru.seltetia.android.pult.R
import unnamed.FieldForm.FieldId

object FieldValidators {

    val ruPassportSeries = Pattern.compile("^\\d{4}$")
    val ruPassportNumber = Pattern.compile("^\\d{6}$")
    val ruPassportDepartmentCode = Pattern.compile("^\\d{6}$")
    /**
     * \D matches any non-digit, including spaces and punctuation. The first alternative takes a
     * non-digit, 3–4 digits, two non-digits and a 2–3 digit group, e.g. "A123BC77". The second
     * takes two non-digits, three digits and the group, e.g. "AB12345" splits as AB,123,45.
     */
    val ruLicensePlate = Pattern.compile("^(\\D\\d{3,4}\\D{2}|\\D{2}\\d{3})(\\d{2,3})$")

    val tjPassportSeries = Pattern.compile("^[A-Za-zА-Яа-я]{1}$")
    val tjPassportNumber = Pattern.compile("^\\d{7}$")

    val byPassportSeries = Pattern.compile("^[A-Za-zА-Яа-я]{2}$")
    val byPassportNumber = Pattern.compile("^\\d{7}$")

    val kzIdCardNumber = Pattern.compile("^\\d{9}$")
    /**
     * Any 8 or 9 characters pass, whether letters, digits or symbols.
     */
    val kzPassportNumber = Pattern.compile("^.{8,9}$")
    val kzLicensePlates = arrayOf(
        Pattern.compile("^\\d{3}\\D{2,3}\\d{2,3}?$"),
        Pattern.compile("^\\D\\d{3}\\D{2,3}$")
    )

    val thaiPassport = Pattern.compile("^\\d{13}$")
    val thaiDriverLicense = Pattern.compile("^\\d{8}$")
    val thaiTaxiLicense = Pattern.compile("^\\d{8}$")
    val thaiBankScoreNumber = Pattern.compile("^\\d{9,18}$")

    /**
     * Two non-digits or two digits, an optional space, an optional hyphen, then four digits; "AB
     * -1234" and "121234" both match.
     */
    val mixedCodeRegex = Pattern.compile("^(\\D{2}|\\d{2})\\s?(-?\\d{4})$")

    val email = Pattern.compile("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]+$")

    val byDriverLicenseNumber =
        Pattern.compile("^\\d{1}[A-Za-zА-Яа-я]{2}\\d{6,7}$")
    val byLicensePlates = arrayOf(
        Pattern.compile("^\\d{4}[A-Za-z]{2}\\d$"),
        Pattern.compile("^[A-Za-z]\\d{3}[A-Za-z]{2}\\d$"),
        Pattern.compile("^\\d(TAX)\\d{4}$")
    )

    val kzDriverLicenseNumber = Pattern.compile("^[A-Za-zА-Яа-я]{2}\\d{6}$")

    val amDriverLicenses = arrayOf(
        Pattern.compile("^[A-Za-zА-Яа-я]{2}\\d{6}$"),
        Pattern.compile("^[A-Za-zА-Яа-я]{2}\\d{7}$")
    )
    /**
     * Includes ruLicensePlate, so any plate accepted for RU is also accepted for AM.
     */
    val amLicensePlates = arrayOf(
        Pattern.compile("^\\d{2,3}[A-Za-z]{2}\\d{2,3}$"),
        Pattern.compile("^[A-Za-z]{2}\\d{3}[A-Za-z]{3}$"),
        ruLicensePlate
    )

    enum class InputCharType {
        LETTER_OR_DIGIT, UPPER_CASE, LETTERS
    }

    /**
     * Country matters only for document, license, bank and plate fields; the name fields and EMAIL
     * ignore it.
     */
    fun createValidator(context: Context, field: FieldId, country: CountryCode): Validator {
        return when (field) {
            FieldId.FIRST_NAME, FieldId.SECOND_NAME, FieldId.PATRONYMIC_NAME -> NotEmptyValidator(
                context.getString(R.string.error_field_empty)
            )
            // Malformed but non-empty email input also gets the error_field_empty message.
            FieldId.EMAIL -> RegexValidator(
                context.getString(R.string.error_field_empty),
                email
            )
            FieldId.PASSPORT_SERIES -> {
                val message = context.getString(R.string.error_field_passport_series)
                when (country) {
                    CountryCode.RU ->
                        RegexValidator(message, ruPassportSeries)
                    CountryCode.BY ->
                        RegexValidator(message, byPassportSeries)
                    CountryCode.TJ ->
                        RegexValidator(message, tjPassportSeries)
                    else -> NotEmptyValidator(message)
                }
            }
            FieldId.PASSPORT_NUMBER -> {
                val message = context.getString(R.string.error_field_passport_number)
                when (country) {
                    CountryCode.RU ->
                        RegexValidator(message, ruPassportNumber)
                    CountryCode.BY ->
                        RegexValidator(message, byPassportNumber)
                    CountryCode.TJ ->
                        RegexValidator(message, tjPassportNumber)
                    CountryCode.KZ ->
                        RegexValidator(message, kzPassportNumber)
                    CountryCode.TH ->
                        RegexValidator(message, thaiPassport)
                    else -> NotEmptyValidator(message)
                }
            }
            FieldId.ID_CARD_NUMBER -> {
                val message = context.getString(R.string.error_field_id_card_number)
                when (country) {
                    CountryCode.KZ ->
                        RegexValidator(message, kzIdCardNumber)
                    else -> NotEmptyValidator(message)
                }
            }
            FieldId.PASSPORT_CODE -> {
                val message = context.getString(R.string.error_field_passport_code)
                when (country) {
                    CountryCode.RU ->
                        RegexValidator(message, ruPassportDepartmentCode)
                    else -> NotEmptyValidator(message)
                }
            }
            FieldId.DRIVER_LICENSE_NUMBER -> {
                val message = context.getString(R.string.error_field_driver_license_number)
                when (country) {
                    CountryCode.BY ->
                        RegexValidator(message, byDriverLicenseNumber)
                    CountryCode.KZ ->
                        RegexValidator(message, kzDriverLicenseNumber)
                    CountryCode.TH ->
                        RegexValidator(message, thaiDriverLicense)
                    CountryCode.AM ->
                        RegexValidator(message, *amDriverLicenses)
                    else -> NotEmptyValidator(message)
                }
            }
            FieldId.BANK_SCORE_NUMBER -> {
                val message = context.getString(R.string.error_field_bank_score_number)
                when (country) {
                    CountryCode.TH -> RegexValidator(message, thaiBankScoreNumber)
                    else -> NotEmptyValidator(message)
                }
            }
            FieldId.TAXI_LICENSE_NUMBER -> {
                val message = context.getString(R.string.error_field_taxi_license_number)
                when (country) {
                    CountryCode.TH -> RegexValidator(message, thaiTaxiLicense)
                    else -> NotEmptyValidator(message)
                }
            }
            // Plate errors use country-specific helper strings instead of an error_field_*
            // message; countries without plate patterns fall back to the empty-field check.
            FieldId.AUTO_LICENSE_PLATE_NUMBER -> {
                when (country) {
                    CountryCode.RU ->
                        RegexValidator(context.getString(R.string.auto_license_plate_helper_ru), ruLicensePlate)
                    CountryCode.BY ->
                        RegexValidator(context.getString(R.string.auto_license_plate_helper_by), *byLicensePlates)
                    CountryCode.KZ ->
                        RegexValidator(context.getString(R.string.auto_license_plate_helper_kz), *kzLicensePlates)
                    CountryCode.AM ->
                        RegexValidator(context.getString(R.string.auto_license_plate_helper_am), *amLicensePlates)
                    else -> NotEmptyValidator(context.getString(R.string.error_field_empty))
                }

            }
            else -> NotEmptyValidator(context.getString(R.string.error_field_empty))
        }
    }

    /**
     * Contract for every validator: first is true when the text is accepted, and second holds the
     * error text only when it is not.
     */
    abstract class Validator {
        abstract fun validate(text: String?): Pair<Boolean, String?>
    }

    class NotEmptyValidator(val errorText: String) : Validator() {

        override fun validate(text: String?): Pair<Boolean, String?> {
            // Null and "" are rejected, but whitespace such as " " passes because isNullOrEmpty
            // does not trim.
            if (text.isNullOrEmpty()) {
                return Pair(false, errorText)
            }
            return Pair(true, null)
        }
    }

    /**
     * Patterns are tried in the given order and the first full match ends the loop; with zero
     * patterns, every input fails.
     */
    class RegexValidator(val errorText: String, vararg val patterns: Pattern) :
        Validator() {

        override fun validate(text: String?): Pair<Boolean, String?> {
            var isValid = false
            // Null or empty text fails before any pattern is tried.
            if (!text.isNullOrEmpty()) {
                for (pattern in patterns) {
                    if (pattern.matcher(text).matches()) {
                        isValid = true
                        break
                    }
                }
            }
            return if (isValid) {
                Pair(true, null)
            } else {
                Pair(false, errorText)
            }
        }
    }

}
