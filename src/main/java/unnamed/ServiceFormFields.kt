/*
 * Builds the list of registration-form entries for one AppType by appending section headers, text
 * inputs, selectors, dates, checkable addresses, a nested citizenship selector and photo slots to
 * the inherited fields list. The constructor runs a single when over the service, and each branch
 * decides which entries appear and in what order. Labels and hints are read through the passed
 * Context. Most text inputs get a validator from FieldValidators.createValidator, keyed by field
 * kind and a country. The callbacks go unchanged to FieldForm, and this class only fills the list
 * during construction. The companion object keeps the fixed set of AppType values that have a
 * branch here and answers group, country and membership lookups against it.
 */
package unnamed

import android.content.Context
import ru.seltetia.android.pult.R
import unnamed.FieldForm.CategoryField as CategoryHeader
import unnamed.FieldForm.CheckableTextField
import unnamed.FieldForm.DateField
import unnamed.FieldForm.DateLimit
import unnamed.FieldForm.FieldId as FieldKind
import unnamed.FieldForm.NestedSelectField
import unnamed.FieldForm.PhoneInfoField
import unnamed.FieldForm.PhotoField
import unnamed.FieldForm.SelectField
import unnamed.FieldForm.TextField
import unnamed.FieldValidators as FieldRules

// The numeric argument after a text field's hint holds android.text.InputType flags.
class ServiceFormFields(service: AppType, cityId: Int, context: Context, redraw_required: () -> Unit, items_changed: ((Set<Int>, Boolean) -> Unit)? = null) : FieldForm(service, context, redraw_required, items_changed) {

    /**
     * Runs after the FieldForm constructor has finished, so the inherited fields list already
     * exists when entries are appended. Nothing here removes or reorders entries, so the final
     * order of fields is exactly the order of the add calls in the chosen branch. cityId is read
     * only inside the TAXI, TAXI_LULU and TAXI_CTMB branch, and context only supplies resource
     * strings, so the same service, city and locale always yield the same sequence of entries.
     */
    init {
        // Every branch begins with a contacts CategoryHeader followed by a PhoneInfoField for
        // PHONE_NUMBER, so the phone entry is the second item of every non-empty form. Several
        // AppType values share one branch, and some lines inside a shared branch compare service
        // or service.provider again to vary the result. Each of the 22 entries in contactServices
        // below is matched by one of these branches.
        when (service) {
            // This is the fullest taxi form. It has contacts, personal data, a CITIZENSHIP
            // selector that carries per-country passport inputs, then shared passport issue data,
            // three address entries and document photos. TAXI, TAXI_LULU and TAXI_CTMB receive the
            // same entries, except for the extra citizenship group that depends on
            // service.provider and the extra photo that depends on cityId.
            AppType.TAXI, AppType.TAXI_LULU, AppType.TAXI_CTMB -> {
                // list is only a local name for the inherited mutable fields, so every add below
                // changes the form's own list rather than a copy.
                val list = fields
                // Headers are ordinary list entries that take just a title string. Each one is
                // added directly before the inputs it titles, so moving an add call across a
                // header changes which heading precedes that input.
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                // PhoneInfoField receives only a kind, a label and a hint, with no validator or
                // InputType argument, unlike the TextField entries that follow.
                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                // The personal section here runs gender, three name fields, date of birth, place
                // of birth and the franchaizing selector, in that order.
                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                // GENDER is a SelectField built from kind, label and hint alone, so the selectable
                // values are not supplied by this class.
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                // All name inputs in this file pass 96, the android.text.InputType value of
                // TYPE_TEXT_VARIATION_PERSON_NAME (0x60). Each name field gets its own validator
                // from createValidator for its kind and service.country. In every branch that has
                // names, SECOND_NAME comes before FIRST_NAME.
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                // FIRST_NAME repeats the name hint and input type of SECOND_NAME and differs only
                // in kind, label and the kind passed to createValidator.
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                // PATRONYMIC_NAME is the third name field. TAXI_TH and GRUZ_TH are the only
                // branches that leave it out.
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                // Every DATE_OF_BIRTH and PASSPORT_DATE_OF_ISSUE in this file uses
                // DateLimit.MAX_CURRENT_DATE, while every DRIVER_LICENSE_VALID_TO_DATE uses
                // DateLimit.MIN_CURRENT_DATE. Keep that pairing when adding a date of either kind.
                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                // 112 is the InputType value of TYPE_TEXT_VARIATION_POSTAL_ADDRESS (0x70). This
                // file passes it to every place-of-birth and address input. The hint here reuses
                // registration_address_hint rather than a dedicated birthplace string.
                list.add(TextField(FieldKind.PLACE_OF_BIRTH,
                        context.getString(R.string.registration_place_of_birth), context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.PLACE_OF_BIRTH, service.country)))
                // FRANCHAIZING_ID passes false as a fourth argument together with the optional
                // hint string, whereas GENDER passes no fourth argument at all. The same pattern
                // is used in every branch that adds this selector.
                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                // The passport section here has two parts. First comes a CITIZENSHIP selector
                // whose groups hold the country-specific number inputs. Then come the issue date,
                // issuer and addresses, which are ordinary list entries that do not depend on the
                // chosen group.
                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))

                // Each Pair couples a citizenship title with the TextField list for that choice.
                // NestedSelectField receives this whole list in one argument, so every group must
                // be appended before the CITIZENSHIP entry is added below.
                val nestedOptions = mutableListOf<Pair<String, List<TextField>>>()
                val ruPassportGroupTitle = context.getString(R.string.citizenship_ru)
                // The citizenship_ru group builds its validators from service.country, while the
                // groups below pin Country.KZ or Country.BY. The rules for this group therefore
                // follow whatever country the service belongs to. 4098 is InputType
                // TYPE_CLASS_NUMBER (2) combined with TYPE_NUMBER_FLAG_SIGNED (0x1000). The
                // trailing 4 is the extra numeric argument that TextField takes after the
                // validator.
                val ruPassportSeries = TextField(FieldKind.PASSPORT_SERIES,
                        context.getString(R.string.registration_passport_series), context.getString(R.string.registration_passport_series_hint_ru), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_SERIES, service.country),
                        4)
                // PASSPORT_NUMBER is created separately in each group, so up to four distinct
                // TextField objects share this kind. They differ in hint, InputType, validator
                // country and trailing number: 6 here, 9 for the KZ group, 7 for the BY group and
                // 50 for the provider-only group.
                val ruPassportNumber = TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number), context.getString(R.string.registration_passport_number_hint_ru), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, service.country),
                        6)
                // PASSPORT_CODE exists only in this group. Choosing any other citizenship
                // therefore offers no division-code input, and it uses the same 4098 number input
                // with a trailing 6.
                val ruPassportDivisionCode = TextField(FieldKind.PASSPORT_CODE,
                        context.getString(R.string.registration_passport_code), context.getString(R.string.registration_passport_code_hint), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_CODE, service.country),
                        6)
                // Inside the group, the order is series, number, then division code. This list is
                // immutable once built.
                val ruPassportFields = listOf(ruPassportSeries, ruPassportNumber, ruPassportDivisionCode)
                // Added first, so this group is always at index 0 of nestedOptions.
                nestedOptions.add(Pair(ruPassportGroupTitle, ruPassportFields))

                // The KZ group holds a single number input with InputType 1, plain
                // TYPE_CLASS_TEXT, instead of the numeric 4098. Its validator is fixed to
                // Country.KZ even when service.country is something else.
                val kzPassportGroupTitle = context.getString(R.string.citizenship_kz)
                val kzPassportNumber = TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number), context.getString(R.string.registration_passport_number_hint_kz), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, Country.KZ),
                        9)
                val kzPassportFields: List<TextField> = listOf(kzPassportNumber)
                // Appended second, after the citizenship_ru group.
                nestedOptions.add(Pair(kzPassportGroupTitle, kzPassportFields))

                // The BY group mixes input kinds. The series uses InputType 1 with a trailing 2,
                // and the number uses 4098 with a trailing 7. Both are validated for Country.BY
                // whatever the service's own country is.
                val byPassportGroupTitle = context.getString(R.string.citizenship_by)
                val byPassportSeries = TextField(FieldKind.PASSPORT_SERIES,
                        context.getString(R.string.registration_passport_series), context.getString(R.string.registration_passport_series_hint_by), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_SERIES, Country.BY),
                        2)
                val byPassportNumber = TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number), context.getString(R.string.registration_passport_number_hint_by), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, Country.BY),
                        7)
                // Series precedes number, the same order as the citizenship_ru group. Unlike the
                // GRUZ_BY branch, this series input passes no InputCharType array.
                val byPassportFields = listOf(byPassportSeries, byPassportNumber)
                // Appended third, so without the provider check below the selector holds exactly
                // three groups.
                nestedOptions.add(Pair(byPassportGroupTitle, byPassportFields))

                // Only a service whose provider equals the one tested here gets a fourth,
                // catch-all group, so the selector has four groups in that case and three
                // otherwise. The group is appended last and keeps indexes 0 to 2 unchanged.
                if (service.provider == ServiceProvider.CITYMOBIL) {
                    // The title comes from citizenship_other, and the single input's label is
                    // registration_passport_other instead of the usual passport-number label.
                    val citymobilPassportGroupTitle = context.getString(R.string.citizenship_other)
                    // Unlike the other groups, this field gets a fixed FieldRules.NotEmptyValidator built
                    // from a string resource instead of a validator from createValidator.
                    val citymobilPassportNumber = TextField(FieldKind.PASSPORT_NUMBER,
                            context.getString(R.string.registration_passport_other), context.getString(R.string.registration_id_document_hint), 1,
                            FieldRules.NotEmptyValidator(context.getString(R.string.registration_id_document_error)),
                            50)
                    val citymobilPassportFields: List<TextField> = listOf(citymobilPassportNumber)
                    // Appended after the BY group, so it is always the last option when present.
                    nestedOptions.add(Pair(citymobilPassportGroupTitle, citymobilPassportFields))
                }

                // CITIZENSHIP receives nestedOptions itself, a MutableList, and nothing in this
                // class adds to it after this call.
                list.add(NestedSelectField(FieldKind.CITIZENSHIP,
                        context.getString(R.string.registration_citizenship),
                        context.getString(R.string.registration_select_hint),
                        nestedOptions))

                // The issue date is added after the selector as a plain entry, so one issue date
                // is collected whichever citizenship group is chosen.
                list.add(DateField(FieldKind.PASSPORT_DATE_OF_ISSUE,
                        context.getString(R.string.registration_passport_date_of_issue),
                        context.getString(R.string.registration_passport_date_of_issue_hint),
                        DateLimit.MAX_CURRENT_DATE))
                // PASSPORT_ISSUER uses InputType 1, plain TYPE_CLASS_TEXT, in every branch that
                // has it, and gets a validator built for service.country.
                list.add(TextField(FieldKind.PASSPORT_ISSUER,
                        context.getString(R.string.registration_passport_issuer), context.getString(R.string.registration_passport_issuer_hint), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_ISSUER, service.country)))
                // REGISTRATION_ADDRESS is a plain TextField, while the two addresses after it are
                // CheckableTextField entries that carry an extra checkbox string.
                list.add(TextField(FieldKind.REGISTRATION_ADDRESS,
                        context.getString(R.string.address_registration), context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.REGISTRATION_ADDRESS, service.country)))
                // CheckableTextField takes a checkbox caption between the label and the hint.
                // After that its arguments follow the TextField order: input type, then validator.
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))
                // WHERE_LIVED_ADDRESS is added only in this branch and in the GRUZ branch. Every
                // other branch with addresses stops at WHERE_LIVES_ADDRESS.
                list.add(CheckableTextField(FieldKind.WHERE_LIVED_ADDRESS,
                        context.getString(R.string.address_where_lived), context.getString(R.string.address_where_lived_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVED_ADDRESS, service.country)))

                // Photo entries take a kind, a title and a hint only. Pairs such as the two
                // passport pages or the two license sides share a title and differ by kind and
                // hint.
                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                // PASSPORT_PIC uses the main-page hint here, while the TJ and AM branches pair it
                // with the generic front-side hint.
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_passport_main_page_hint)))
                // The registration-page photo is tied to its own hint string here. The TJ branch
                // reuses the back-side hint for the same kind.
                list.add(PhotoField(FieldKind.PASSPORT_REGISTRATION_PAGE_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_passport_registration_page_hint)))
                // The driver license front and back use DRIVER_LICENSE_PIC and
                // DRIVER_LICENSE_BACKSIDE_PIC with a shared title, a pattern repeated in every
                // branch that has both.
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                // SELFIE closes the photo section in every branch that adds one. The only
                // exception is here, where OTHER_DOCS can follow it.
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))

                // This city additionally asks for a photo of the criminal record certificate
                if (cityId == 487) {
                    // The cityId check applies to all three service types of this branch. Any
                    // other cityId leaves the list ending with SELFIE.
                    list.add(PhotoField(FieldKind.OTHER_DOCS,
                            context.getString(R.string.registration_photo_other_docs),
                            context.getString(R.string.registration_photo_other_docs_hint)))
                }
            }
            // TAXI_KZ, TAXI_LULU_KZ and TAXI_CTMB_KZ get the shortest form: phone, then gender and
            // three names. There are no dates, passport data, addresses or photos.
            AppType.TAXI_KZ, AppType.TAXI_LULU_KZ, AppType.TAXI_CTMB_KZ -> {
                // The contacts and personal parts match the opening of the TAXI branch exactly,
                // down to strings, InputType values and validator calls.
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))
            }
            // TAXI_AM and TAXI_CTMB_AM ask for no gender, date of birth or franchaizing. They
            // place the registration address under the passport header and add a driver license
            // section with a number and an expiry date.
            AppType.TAXI_AM, AppType.TAXI_CTMB_AM -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                // Without a GENDER selector, SECOND_NAME directly follows the personal header in
                // this branch.
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))
                // This is the only entry under the passport header here. It uses address_hint_am
                // as its hint and asks for no passport series or number.
                list.add(TextField(FieldKind.REGISTRATION_ADDRESS,
                        context.getString(R.string.address_registration), context.getString(R.string.address_hint_am), 112,
                        FieldRules.createValidator(context, FieldKind.REGISTRATION_ADDRESS, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_driver_license)))
                // The license number uses InputType 1 with a trailing 8. It then passes an array
                // holding only InputCharType.UPPER_CASE as a further positional argument after
                // that number.
                list.add(TextField(FieldKind.DRIVER_LICENSE_NUMBER,
                        context.getString(R.string.registration_driver_license_number), context.getString(R.string.registration_driver_license_number_hint_am), 1,
                        FieldRules.createValidator(context, FieldKind.DRIVER_LICENSE_NUMBER, service.country),
                        8,
                        arrayOf(FieldRules.InputCharType.UPPER_CASE)))
                // The expiry date uses MIN_CURRENT_DATE, the opposite limit to the birth and issue
                // dates elsewhere.
                list.add(DateField(FieldKind.DRIVER_LICENSE_VALID_TO_DATE,
                        context.getString(R.string.registration_driver_license_valid_to),
                        context.getString(R.string.registration_driver_license_valid_to_hint),
                        DateLimit.MIN_CURRENT_DATE))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                // The passport photo takes its title from registration_passport_photo_am rather
                // than registration_passport, and there is no registration-page photo in this
                // branch.
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_passport_photo_am),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // TAXI_TJ repeats the TAXI personal section without place of birth. Its passport is a
            // flat series and number with no citizenship selector, and its only address is
            // WHERE_LIVES_ADDRESS.
            AppType.TAXI_TJ -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                // Date of birth follows the three names, as in the TAXI branch.
                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                // There is no registration address in this branch, so the passport section ends
                // with the issuer and the current-address entry.
                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))
                // The series uses InputType 1 with a trailing 2, and the number below uses 4098
                // with a trailing 7. Both validators use service.country instead of a pinned
                // Country.
                list.add(TextField(FieldKind.PASSPORT_SERIES,
                        context.getString(R.string.registration_passport_series), context.getString(R.string.registration_passport_series_hint_tj), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_SERIES, service.country),
                        2))
                list.add(TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number), context.getString(R.string.registration_passport_number_hint_tj), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, service.country),
                        7))
                list.add(DateField(FieldKind.PASSPORT_DATE_OF_ISSUE,
                        context.getString(R.string.registration_passport_date_of_issue),
                        context.getString(R.string.registration_passport_date_of_issue_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(TextField(FieldKind.PASSPORT_ISSUER,
                        context.getString(R.string.registration_passport_issuer), context.getString(R.string.registration_passport_issuer_hint), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_ISSUER, service.country)))
                // The current-address entry sits under the passport header, after the issuer.
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                // Both passport photos here use the generic front and back hints instead of the
                // main-page and registration-page hints.
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_photo_front_hint)))
                // The PASSPORT_REGISTRATION_PAGE_PIC kind is paired with the back-side hint in
                // this branch.
                list.add(PhotoField(FieldKind.PASSPORT_REGISTRATION_PAGE_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // TAXI_TH and GRUZ_TH share one list. The only differences are the two taxi license
            // entries, which compare service with GRUZ_TH.
            AppType.TAXI_TH, AppType.GRUZ_TH -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))
                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))
                // EMAIL uses 32, the InputType value of TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
                // required = false is passed by name, so the parameters between the validator and
                // required keep their defaults. This is the only text input in the file that is
                // optional for every service that gets it.
                list.add(TextField(FieldKind.EMAIL,
                        context.getString(R.string.registration_email), context.getString(R.string.registration_optional_hint), 32,
                        FieldRules.createValidator(context, FieldKind.EMAIL, service.country),
                        required = false))

                // In this branch the personal header follows the email entry, so email belongs to
                // the contacts section.
                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                // Here the date of birth comes before the names, unlike every other branch with a
                // birth date.
                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                // Only second and first names are asked for, with no patronymic.
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                // PASSPORT_NUMBER uses the _th label and hint, the numeric 4098 input and a
                // trailing 13. It sits in the personal section because this branch has no passport
                // header.
                list.add(TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number_th), context.getString(R.string.registration_passport_number_hint_th), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, service.country),
                        13))

                // The bank section exists only in this branch.
                list.add(CategoryHeader(context.getString(R.string.registration_category_bank)))
                // BANK_ID is a SelectField without the false fourth argument, the same form as
                // GENDER.
                list.add(SelectField(FieldKind.BANK_ID,
                        context.getString(R.string.registration_bank),
                        context.getString(R.string.registration_select_hint)))
                // The bank account input uses 4098 with a trailing 18 and a validator for
                // BANK_SCORE_NUMBER.
                list.add(TextField(FieldKind.BANK_SCORE_NUMBER,
                        context.getString(R.string.registration_bank_score_number), context.getString(R.string.registration_bank_score_number_hint), 4098,
                        FieldRules.createValidator(context, FieldKind.BANK_SCORE_NUMBER, service.country),
                        18))

                list.add(CategoryHeader(context.getString(R.string.registration_category_driver_license)))

                // The license number here is numeric (4098) with a trailing 8 and passes no
                // InputCharType array, unlike the AM, BY and GRUZ_KZ license numbers, which use
                // InputType 1 with UPPER_CASE.
                list.add(TextField(FieldKind.DRIVER_LICENSE_NUMBER,
                        context.getString(R.string.registration_driver_license_number), context.getString(R.string.registration_driver_license_number_hint_th), 4098,
                        FieldRules.createValidator(context, FieldKind.DRIVER_LICENSE_NUMBER, service.country),
                        8))
                // The entry is added for both services. required evaluates to true for TAXI_TH and
                // to false for GRUZ_TH.
                list.add(TextField(FieldKind.TAXI_LICENSE_NUMBER,
                        context.getString(R.string.registration_taxi_license_number), context.getString(R.string.registration_taxi_license_number_hint), 4098,
                        FieldRules.createValidator(context, FieldKind.TAXI_LICENSE_NUMBER, service.country),
                        8,
                        required = service != AppType.GRUZ_TH))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))

                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                // The fourth argument repeats the required comparison, giving true for TAXI_TH and
                // false for GRUZ_TH. The taxi license number and photo therefore vary together.
                list.add(PhotoField(FieldKind.TAXI_LICENSE_PIC,
                        context.getString(R.string.registration_taxi_license),
                        context.getString(R.string.registration_photo_front_hint),
                        service != AppType.GRUZ_TH))
                // The passport photo is last, with registration_passport_photo_th and the
                // first-page hint. This branch adds no selfie and no license back side.
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_passport_photo_th),
                        context.getString(R.string.registration_passport_first_page_hint)))
            }
            // TAXI_BY and TAXI_CTMB_BY have no passport section. After the personal data come a
            // driver license number, an expiry date and three photos.
            AppType.TAXI_BY, AppType.TAXI_CTMB_BY -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                list.add(CategoryHeader(context.getString(R.string.registration_category_driver_license)))
                // The license number uses InputType 1, a trailing 10 and UPPER_CASE. The GRUZ_BY
                // branch uses the same hint with a trailing 9.
                list.add(TextField(FieldKind.DRIVER_LICENSE_NUMBER,
                        context.getString(R.string.registration_driver_license_number), context.getString(R.string.registration_driver_license_number_hint_by), 1,
                        FieldRules.createValidator(context, FieldKind.DRIVER_LICENSE_NUMBER, service.country),
                        10,
                        arrayOf(FieldRules.InputCharType.UPPER_CASE)))
                list.add(DateField(FieldKind.DRIVER_LICENSE_VALID_TO_DATE,
                        context.getString(R.string.registration_driver_license_valid_to),
                        context.getString(R.string.registration_driver_license_valid_to_hint),
                        DateLimit.MIN_CURRENT_DATE))

                // The photos cover only the license sides and a selfie, with no passport images.
                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // TAXI_KG builds the same personal section as TAXI_BY. Its passport header holds only
            // the current-address entry, followed by the license and selfie photos.
            AppType.TAXI_KG -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))
                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))
                // This is the only entry under the passport header in this branch, with no
                // passport numbers or dates.
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // TAXI_TR builds an entry-for-entry identical list to TAXI_KG, with the same strings,
            // input types and validator kinds. Only service.country passed to createValidator can
            // differ.
            AppType.TAXI_TR -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))
                // As in TAXI_KG, the passport header contains just the current address.
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // GRUZ, TOW_TRUCK, GRUZ_LULU and GRUZ_CTMB share a form close to the TAXI one. It has
            // a flat passport block instead of a citizenship selector, and GRUZ_LULU loses the
            // auto section and the franchaizing selector.
            AppType.GRUZ, AppType.TOW_TRUCK, AppType.GRUZ_LULU, AppType.GRUZ_CTMB -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))
                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                // For GRUZ_LULU this block is skipped, so the personal header follows the phone
                // entry directly. GRUZ, TOW_TRUCK and GRUZ_CTMB get the auto header and the
                // COMPANY_OR_OWN_CAR selector.
                if (service != AppType.GRUZ_LULU) {
                    list.add(CategoryHeader(context.getString(R.string.registration_category_auto)))
                    // COMPANY_OR_OWN_CAR passes false as its fourth argument, like
                    // FRANCHAIZING_ID.
                    list.add(SelectField(FieldKind.COMPANY_OR_OWN_CAR,
                            context.getString(R.string.registration_auto_type),
                            context.getString(R.string.registration_select_hint), false))
                }

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                // Place of birth here uses registration_address_hint and InputType 112, as in the
                // TAXI branch.
                list.add(TextField(FieldKind.PLACE_OF_BIRTH,
                        context.getString(R.string.registration_place_of_birth), context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.PLACE_OF_BIRTH, service.country)))
                // This repeats the GRUZ_LULU test independently of the earlier one. For GRUZ_LULU
                // the entry after PLACE_OF_BIRTH is therefore the passport header, and changing
                // one test without the other splits the two exclusions.
                if (service != AppType.GRUZ_LULU) {
                    list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                            context.getString(R.string.registration_franchaizing),
                            context.getString(R.string.registration_optional_hint), false))
                }

                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))
                // The series, number and division code here are plain list entries with ru hints
                // and validators for service.country. They use the same 4098 input and trailing 4,
                // 6 and 6 as the citizenship_ru group in the TAXI branch.
                list.add(TextField(FieldKind.PASSPORT_SERIES,
                        context.getString(R.string.registration_passport_series), context.getString(R.string.registration_passport_series_hint_ru), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_SERIES, service.country),
                        4))
                list.add(TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number), context.getString(R.string.registration_passport_number_hint_ru), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, service.country),
                        6))
                list.add(TextField(FieldKind.PASSPORT_CODE,
                        context.getString(R.string.registration_passport_code), context.getString(R.string.registration_passport_code_hint), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_CODE, service.country),
                        6))
                // After the three numbers come the issue date, issuer and three address entries,
                // the same tail as in the TAXI branch.
                list.add(DateField(FieldKind.PASSPORT_DATE_OF_ISSUE,
                        context.getString(R.string.registration_passport_date_of_issue),
                        context.getString(R.string.registration_passport_date_of_issue_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(TextField(FieldKind.PASSPORT_ISSUER,
                        context.getString(R.string.registration_passport_issuer), context.getString(R.string.registration_passport_issuer_hint), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_ISSUER, service.country)))
                list.add(TextField(FieldKind.REGISTRATION_ADDRESS,
                        context.getString(R.string.address_registration), context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.REGISTRATION_ADDRESS, service.country)))
                // Both checkable addresses follow the plain registration address, in the same
                // order as the TAXI branch.
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))
                list.add(CheckableTextField(FieldKind.WHERE_LIVED_ADDRESS,
                        context.getString(R.string.address_where_lived), context.getString(R.string.address_where_lived_checkbox),
                        context.getString(R.string.registration_address_hint), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVED_ADDRESS, service.country)))

                // The five photos match the TAXI branch, without the city-dependent extra photo.
                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_passport_main_page_hint)))
                list.add(PhotoField(FieldKind.PASSPORT_REGISTRATION_PAGE_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_passport_registration_page_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // GRUZ_BY combines the auto section, a flat passport block and a driver license block.
            // Every address-like input uses address_hint_by instead of registration_address_hint.
            AppType.GRUZ_BY -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))
                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_auto)))
                // Unlike the GRUZ branch, the auto section is unconditional here.
                list.add(SelectField(FieldKind.COMPANY_OR_OWN_CAR,
                        context.getString(R.string.registration_auto_type),
                        context.getString(R.string.registration_select_hint), false))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                // Place of birth uses the BY-specific address hint with InputType 112.
                list.add(TextField(FieldKind.PLACE_OF_BIRTH,
                        context.getString(R.string.registration_place_of_birth), context.getString(R.string.address_hint_by), 112,
                        FieldRules.createValidator(context, FieldKind.PLACE_OF_BIRTH, service.country)))

                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                list.add(CategoryHeader(context.getString(R.string.registration_category_passport)))
                // This is the only input in the file given two character types, UPPER_CASE and
                // LETTERS. It uses InputType 1 and a trailing 2.
                list.add(TextField(FieldKind.PASSPORT_SERIES,
                        context.getString(R.string.registration_passport_series), context.getString(R.string.registration_passport_series_hint_by), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_SERIES, service.country),
                        2,
                        arrayOf(FieldRules.InputCharType.UPPER_CASE, FieldRules.InputCharType.LETTERS)))
                // The number uses 4098 with a trailing 7, the same values as the BY citizenship
                // group in the TAXI branch.
                list.add(TextField(FieldKind.PASSPORT_NUMBER,
                        context.getString(R.string.registration_passport_number), context.getString(R.string.registration_passport_number_hint_by), 4098,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_NUMBER, service.country),
                        7))
                list.add(DateField(FieldKind.PASSPORT_DATE_OF_ISSUE,
                        context.getString(R.string.registration_passport_date_of_issue),
                        context.getString(R.string.registration_passport_date_of_issue_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(TextField(FieldKind.PASSPORT_ISSUER,
                        context.getString(R.string.registration_passport_issuer), context.getString(R.string.registration_passport_issuer_hint), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_ISSUER, service.country)))
                list.add(TextField(FieldKind.REGISTRATION_ADDRESS,
                        context.getString(R.string.address_registration), context.getString(R.string.address_hint_by), 112,
                        FieldRules.createValidator(context, FieldKind.REGISTRATION_ADDRESS, service.country)))
                // This branch has no WHERE_LIVED_ADDRESS, so the current address is the last
                // address entry.
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.address_hint_by), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_driver_license)))
                // The license number uses a trailing 9 with UPPER_CASE, compared with 10 in the
                // TAXI_BY branch.
                list.add(TextField(FieldKind.DRIVER_LICENSE_NUMBER,
                        context.getString(R.string.registration_driver_license_number), context.getString(R.string.registration_driver_license_number_hint_by), 1,
                        FieldRules.createValidator(context, FieldKind.DRIVER_LICENSE_NUMBER, service.country),
                        9,
                        arrayOf(FieldRules.InputCharType.UPPER_CASE)))
                // The expiry date sits in the license section, before the photo header.
                list.add(DateField(FieldKind.DRIVER_LICENSE_VALID_TO_DATE,
                        context.getString(R.string.registration_driver_license_valid_to),
                        context.getString(R.string.registration_driver_license_valid_to_hint),
                        DateLimit.MIN_CURRENT_DATE))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_passport_main_page_hint)))
                list.add(PhotoField(FieldKind.PASSPORT_REGISTRATION_PAGE_PIC,
                        context.getString(R.string.registration_passport),
                        context.getString(R.string.registration_passport_registration_page_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            // GRUZ_KZ and GRUZ_LULU_KZ replace the passport block with an ID card section. The
            // passport kinds are reused for its issue date and photos, under ID card strings.
            AppType.GRUZ_KZ, AppType.GRUZ_LULU_KZ -> {
                val list = fields
                list.add(CategoryHeader(context.getString(R.string.registration_category_contacts)))

                list.add(PhoneInfoField(FieldKind.PHONE_NUMBER,
                        context.getString(R.string.phone_number),
                        context.getString(R.string.registration_phone_hint)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_auto)))
                list.add(SelectField(FieldKind.COMPANY_OR_OWN_CAR,
                        context.getString(R.string.registration_auto_type),
                        context.getString(R.string.registration_select_hint), false))

                list.add(CategoryHeader(context.getString(R.string.registration_category_personal)))
                list.add(SelectField(FieldKind.GENDER,
                        context.getString(R.string.registration_gender),
                        context.getString(R.string.registration_select_hint)))
                list.add(TextField(FieldKind.SECOND_NAME,
                        context.getString(R.string.registration_second_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.SECOND_NAME, service.country)))
                list.add(TextField(FieldKind.FIRST_NAME,
                        context.getString(R.string.registration_first_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.FIRST_NAME, service.country)))
                list.add(TextField(FieldKind.PATRONYMIC_NAME,
                        context.getString(R.string.registration_patronymic_name), context.getString(R.string.registration_name_hint), 96,
                        FieldRules.createValidator(context, FieldKind.PATRONYMIC_NAME, service.country)))

                list.add(DateField(FieldKind.DATE_OF_BIRTH,
                        context.getString(R.string.registration_date_of_birth),
                        context.getString(R.string.registration_date_of_birth_hint),
                        DateLimit.MAX_CURRENT_DATE))
                // Place of birth and all addresses in this branch use address_hint_kz.
                list.add(TextField(FieldKind.PLACE_OF_BIRTH,
                        context.getString(R.string.registration_place_of_birth), context.getString(R.string.address_hint_kz), 112,
                        FieldRules.createValidator(context, FieldKind.PLACE_OF_BIRTH, service.country)))

                list.add(SelectField(FieldKind.FRANCHAIZING_ID,
                        context.getString(R.string.registration_franchaizing),
                        context.getString(R.string.registration_optional_hint), false))

                // The header title registration_id_card is reused below as the title of both ID
                // card photos.
                list.add(CategoryHeader(context.getString(R.string.registration_id_card)))
                // ID_CARD_NUMBER is numeric (4098) with a trailing 9 and a validator for its own
                // kind.
                list.add(TextField(FieldKind.ID_CARD_NUMBER,
                        context.getString(R.string.registration_id_card_number), context.getString(R.string.registration_id_card_number_hint), 4098,
                        FieldRules.createValidator(context, FieldKind.ID_CARD_NUMBER, service.country),
                        9))
                // The issue date keeps the PASSPORT_DATE_OF_ISSUE kind and the passport labels
                // even though it sits under the ID card header.
                list.add(DateField(FieldKind.PASSPORT_DATE_OF_ISSUE,
                        context.getString(R.string.registration_passport_date_of_issue),
                        context.getString(R.string.registration_passport_date_of_issue_hint),
                        DateLimit.MAX_CURRENT_DATE))
                list.add(TextField(FieldKind.PASSPORT_ISSUER,
                        context.getString(R.string.registration_passport_issuer), context.getString(R.string.registration_passport_issuer_hint), 1,
                        FieldRules.createValidator(context, FieldKind.PASSPORT_ISSUER, service.country)))
                list.add(TextField(FieldKind.REGISTRATION_ADDRESS,
                        context.getString(R.string.address_registration), context.getString(R.string.address_hint_kz), 112,
                        FieldRules.createValidator(context, FieldKind.REGISTRATION_ADDRESS, service.country)))
                list.add(CheckableTextField(FieldKind.WHERE_LIVES_ADDRESS,
                        context.getString(R.string.address_where_lives), context.getString(R.string.address_where_lives_checkbox),
                        context.getString(R.string.address_hint_kz), 112,
                        FieldRules.createValidator(context, FieldKind.WHERE_LIVES_ADDRESS, service.country)))

                list.add(CategoryHeader(context.getString(R.string.registration_category_driver_license)))
                // The license number uses InputType 1, a trailing 8 and UPPER_CASE, the same
                // combination as the AM branch.
                list.add(TextField(FieldKind.DRIVER_LICENSE_NUMBER,
                        context.getString(R.string.registration_driver_license_number), context.getString(R.string.registration_driver_license_number_hint_kz), 1,
                        FieldRules.createValidator(context, FieldKind.DRIVER_LICENSE_NUMBER, service.country),
                        8,
                        arrayOf(FieldRules.InputCharType.UPPER_CASE)))
                list.add(DateField(FieldKind.DRIVER_LICENSE_VALID_TO_DATE,
                        context.getString(R.string.registration_driver_license_valid_to),
                        context.getString(R.string.registration_driver_license_valid_to_hint),
                        DateLimit.MIN_CURRENT_DATE))

                list.add(CategoryHeader(context.getString(R.string.registration_category_documents_photo)))
                // The ID card's front and back are stored under PASSPORT_PIC and
                // PASSPORT_REGISTRATION_PAGE_PIC. They are told apart only by the front and back
                // hints.
                list.add(PhotoField(FieldKind.PASSPORT_PIC,
                        context.getString(R.string.registration_id_card),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.PASSPORT_REGISTRATION_PAGE_PIC,
                        context.getString(R.string.registration_id_card),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_front_hint)))
                list.add(PhotoField(FieldKind.DRIVER_LICENSE_BACKSIDE_PIC,
                        context.getString(R.string.registration_driver_license),
                        context.getString(R.string.registration_photo_back_hint)))
                list.add(PhotoField(FieldKind.SELFIE,
                        context.getString(R.string.registration_selfie),
                        context.getString(R.string.registration_selfie_hint)))
            }
            else -> Unit
        }
    }

    /**
     * Shared lookups that work on the list of AppType values for which this class builds a form.
     * None of them touch an instance or its fields.
     */
    companion object {
        /**
         * These are exactly the 22 AppType values handled by the constructor branches. Their order
         * here does not matter, because services is rebuilt in AppType declaration order. Adding a
         * value here without a branch above would list it as supported while its form stays empty.
         */
        private val contactServices = listOf(
                AppType.TAXI,
                AppType.TAXI_KZ,
                AppType.TAXI_TJ,
                AppType.TAXI_BY,
                AppType.TAXI_KG,
                AppType.TAXI_TR,
                AppType.TAXI_AM,
                AppType.GRUZ,
                AppType.GRUZ_BY,
                AppType.GRUZ_KZ,
                AppType.TOW_TRUCK,
                AppType.TAXI_LULU,
                AppType.GRUZ_LULU,
                AppType.TAXI_LULU_KZ,
                AppType.GRUZ_LULU_KZ,
                AppType.TAXI_TH,
                AppType.GRUZ_TH,
                AppType.TAXI_CTMB,
                AppType.GRUZ_CTMB,
                AppType.TAXI_CTMB_AM,
                AppType.TAXI_CTMB_BY,
                AppType.TAXI_CTMB_KZ
        )

        /**
         * Returns the same list as services, through a second name.
         */
        val allServices: List<AppType>
            get() = services

        /**
         * Each read returns contactServicesLazy.value, so after the first access every caller gets
         * the same list instance.
         */
        val services: List<AppType>
            get() = contactServicesLazy.value

        /**
         * Scans services in AppType declaration order and returns the first value whose country
         * and group both match. If several values match, the one declared earliest in AppType
         * wins, and no match gives null.
         */
        fun findService(group: ServiceGroup, country: Country): AppType? {
            return services.firstOrNull { it.country == country && it.group == group }
        }

        /**
         * A linear contains check over at most 22 entries. Any AppType outside contactServices
         * gives false even if the constructor would accept it.
         */
        fun isSupported(service: AppType): Boolean {
            return services.contains(service)
        }

        /**
         * With the fixed list above, the filtered services list has 22 entries, so this returns
         * true.
         */
        fun getHasServices(): Boolean {
            return services.isNotEmpty()
        }

        /**
         * Computed once, on first access, using the default synchronized lazy mode. Filtering
         * AppType.values() keeps declaration order and yields each value at most once. The block
         * reads contactServices, which is declared earlier in the companion and so is already
         * initialized when the lazy value is first requested.
         */
        private val contactServicesLazy = lazy {
            AppType.values().filter { contactServices.contains(it) }
        }

        /**
         * True when at least one supported service has the given country. An empty match, or a
         * country used only by unsupported AppType values, gives false.
         */
        fun hasServiceIn(country: Country): Boolean {
            return services.any { it.country == country }
        }
    }
}
