/*
 * Builds the vehicle-registration field list for one service type by filling the inherited fields
 * list once, in the init block, during construction. The constructor passes service, context and
 * both callbacks straight to FieldForm; cityId is kept only for init, where it decides whether the
 * taxi-license photo is mandatory. A when over the service chooses one of nine group layouts. Most
 * layouts append category headers, a plate TextField whose validator comes from FieldValidators
 * with service.validationSet(), select fields and photo fields. The companion set lists exactly
 * the services that have a layout, so containsCityType tells callers in advance whether the form
 * will have any fields.
 */
package unnamed

import android.content.Context
import ru.seltetia.android.pult.R
import unnamed.FieldValidators.InputCharType

/**
 * Класс необходимый для формирования полей "Регистрация транспорта", т.к. поля отличаются для разных сервисов.
 * Сами id полей лежат в [FieldForm.FieldId].
 */
class VehicleRegistrationFields(
    service: ServiceType,
    cityId: Int,
    context: Context,
    redrawRequired: () -> Unit,
    itemsChanged: (Set<Int>, Boolean) -> Unit,
) : FieldForm(service, context, redrawRequired, itemsChanged) {

    /**
     * Holds the service lookup that callers can use without building a form.
     */
    companion object {
        /**
         * Checked against the init block service by service, these 22 entries are exactly the
         * services that reach a layout branch. Any service not listed falls into the else branch
         * and gets no fields at all. When a new service gets a branch in init, it has to be added
         * here too, or containsCityType will report false for a form that does have fields.
         */
        private val taxiAndCargoServices = hashSetOf(
            ServiceType.TAXI,
            ServiceType.TAXI_KZ,
            ServiceType.TAXI_TJ,
            ServiceType.TAXI_BY,
            ServiceType.TAXI_KG,
            ServiceType.TAXI_TR,
            ServiceType.GRUZ,
            ServiceType.GRUZ_BY,
            ServiceType.GRUZ_KZ,
            ServiceType.TOW_TRUCK,
            ServiceType.TAXI_LULU,
            ServiceType.GRUZ_LULU,
            ServiceType.TAXI_LULU_KZ,
            ServiceType.GRUZ_LULU_KZ,
            ServiceType.TAXI_TH,
            ServiceType.GRUZ_TH,
            ServiceType.TAXI_CTMB,
            ServiceType.GRUZ_CTMB,
            ServiceType.TAXI_CTMB_BY,
            ServiceType.TAXI_CTMB_KZ,
            ServiceType.TAXI_CTMB_AM,
            ServiceType.TAXI_AM,
        )

        /**
         * Looks the service up in the hash set, which takes constant time. A true result means
         * that constructing VehicleRegistrationFields with this service adds at least one field. A
         * false result means the else branch runs and the fields list stays as FieldForm left it.
         * For example, TAXI_TR returns true, and any service outside the 22 listed returns false.
         */
        fun containsCityType(cityType: ServiceType) : Boolean {
            return taxiAndCargoServices.contains(cityType)
        }
    }

    /**
     * Runs once, after the FieldForm constructor, so fields already exists when these add calls
     * start. The order of add calls is the order of entries in fields. String resources are
     * resolved here through context, so labels and hints stay fixed to the locale in effect at
     * construction.
     */
    init {
        // Several services share each branch, and every branch builds its own list without reusing
        // the others. A service matching no branch reaches the else block, which adds nothing and
        // leaves the form empty. For example, TAXI_LULU takes the first branch and GRUZ_LULU takes
        // the cargo branch near the end.
        when (service) {
            ServiceType.TAXI,
            ServiceType.TAXI_LULU,
            ServiceType.TAXI_CTMB,
                -> {
                // The tester flag is read only once, here. Switching it later does not rebuild an
                // already constructed form. In tester mode the branch adds only plate-number
                // variants: no category headers, no selects and no photos. cityId is ignored on
                // this path.
                if (DebugSettings.instance.isTester) {
                    // First tester variant of the plate field. Its hint is a literal string,
                    // meaning "letters and digits only", instead of a resource. It passes
                    // LETTER_OR_DIGIT as the only input character type and sets no charLimit.
                    fields.add(
                        TextField(
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            context.getString(R.string.driver_number),
                            "Только буквы и цифры",
                            1,
                            validator = FieldValidators.createValidator(
                                context,
                                FieldId.AUTO_LICENSE_PLATE_NUMBER,
                                service.validationSet()
                            ),
                            inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                        )
                    )
                    // Second tester variant, reusing the same FieldId AUTO_LICENSE_PLATE_NUMBER as
                    // the one above. It differs only in the literal hint ("letters only") and in
                    // passing LETTERS as the input character type. Each variant builds its own
                    // validator instance from the same id and validation set.
                    fields.add(
                        TextField(
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            context.getString(R.string.driver_number),
                            "Только буквы",
                            1,
                            validator = FieldValidators.createValidator(
                                context,
                                FieldId.AUTO_LICENSE_PLATE_NUMBER,
                                service.validationSet()
                            ),
                            inputCharTypes = arrayOf(InputCharType.LETTERS)
                        )
                    )
                    // Third tester variant with the same id. It combines LETTERS and UPPER_CASE
                    // and is the only plate field in this file with charLimit = 7. The literal
                    // hint states that limit and the uppercase-letters rule.
                    fields.add(
                        TextField(
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            context.getString(R.string.driver_number),
                            "Только буквы в верхнем регистре, макс длина 7 букв",
                            1,
                            validator = FieldValidators.createValidator(
                                context,
                                FieldId.AUTO_LICENSE_PLATE_NUMBER,
                                service.validationSet()
                            ),
                            charLimit = 7,
                            inputCharTypes = arrayOf(InputCharType.LETTERS, InputCharType.UPPER_CASE)
                        )
                    )
                } else {
                    // Regular layout for TAXI, TAXI_LULU and TAXI_CTMB. It opens with the vehicle
                    // category header, and every field up to the documents header belongs to that
                    // section.
                    fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                    // Uses the transport_num_field_hint resource, which the cargo branch also
                    // uses. The KZ branch uses transport_num_field_hint_2 instead. The validator
                    // is built from this id and the service's own validation set, so TAXI and
                    // TAXI_CTMB can validate the same input differently.
                    fields.add(
                        TextField(
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            context.getString(R.string.driver_number),
                            context.getString(R.string.transport_num_field_hint),
                            1,
                            validator = FieldValidators.createValidator(
                                context,
                                FieldId.AUTO_LICENSE_PLATE_NUMBER,
                                service.validationSet()
                            ),
                            inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                        )
                    )
                    // Five selects in the order brand, model, color, year, type, all sharing the
                    // hint_select_value hint. The TH branch puts type first, and the KZ branch
                    // leaves type out.
                    fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                    fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                    fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                    fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                    fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                    // Second section header. Every photo field below, including the car photos, is
                    // appended after it.
                    fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                    // Front of the registration document, titled with R.string.srts. The back-side
                    // field below shares that title and differs only in id and hint. isMandatory
                    // is not passed here, so PhotoField's default applies.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_SRTS_FRONT_PIC,
                            context.getString(R.string.srts),
                            context.getString(R.string.registation_photo_hint)
                        )
                    )
                    // Back side of the same document. It keeps the srts title and switches to
                    // doc_back_photo_hint.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_SRTS_BACKSIDE_PIC,
                            context.getString(R.string.srts),
                            context.getString(R.string.doc_back_photo_hint)
                        )
                    )

                    // In this city the taxi license photo is mandatory
                    val shouldCheckTreeOfLight = cityId == 147

                    // The only field in this file whose mandatory flag depends on the city, and
                    // the only place cityId is read. Worked example: cityId 147 gives
                    // shouldCheckTreeOfLight = true, so the hint is photo_hint_2 and isMandatory
                    // is true. Any other id, such as 146, gives license_certificate_hint and
                    // isMandatory false.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_TAXI_LICENSE_PIC,
                            context.getString(R.string.license_certificate_title),
                            context.getString(if (shouldCheckTreeOfLight) R.string.photo_hint_2 else R.string.license_certificate_hint),
                            isMandatory = shouldCheckTreeOfLight
                        )
                    )

                    // First of four car photos, in the order front, side, second side, rear. All
                    // four share photo_hint_2, and this branch is the only one in the file that
                    // adds AUTO_PIC_SIDE2.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_PIC_FRONT,
                            context.getString(R.string.auto_photo),
                            context.getString(R.string.photo_hint_2)
                        )
                    )

                    // One side of the car, titled side_side. The next field covers the opposite
                    // side under its own id.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_PIC_SIDE,
                            context.getString(R.string.side_side),
                            context.getString(R.string.photo_hint_2)
                        )
                    )

                    // AUTO_PIC_SIDE2 with the side_side2 title, added only on this non-tester taxi
                    // path.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_PIC_SIDE2,
                            context.getString(R.string.side_side2),
                            context.getString(R.string.photo_hint_2)
                        )
                    )

                    // Rear photo, the last field of the TAXI, TAXI_LULU and TAXI_CTMB layout.
                    fields.add(
                        PhotoField(
                            FieldId.AUTO_PIC_REAR,
                            context.getString(R.string.side_back),
                            context.getString(R.string.photo_hint_2)
                        )
                    )
                }
            }

            // Kazakhstan-type services share this branch, and its layout is the shortest. There is
            // no type select, no documents header and no photo field, so the form holds only the
            // header, the plate and four selects.
            ServiceType.TAXI_KZ,
            ServiceType.TAXI_LULU_KZ,
            ServiceType.TAXI_CTMB_KZ,
                -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // Same structure as the plate field in the TAXI branch, but with the
                // transport_num_field_hint_2 resource. No other branch uses that hint.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.transport_num_field_hint_2),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Brand, model, color and year only. AUTO_TYPE is not added for these services.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
            }

            // TAXI_AM and TAXI_CTMB_AM share this branch. It has documents but no car photos,
            // because no AUTO_PIC_* field is added.
            ServiceType.TAXI_AM,
            ServiceType.TAXI_CTMB_AM,
                -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // The only non-tester plate field that adds UPPER_CASE to LETTER_OR_DIGIT. It also
                // uses the driver_number_hint resource instead of a transport-number hint.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.driver_number_hint),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(
                            InputCharType.LETTER_OR_DIGIT,
                            InputCharType.UPPER_CASE
                        ),
                    )
                )
                // Five selects in the same order as the TAXI branch: brand, model, color, year,
                // type.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                // The document photos reuse the AUTO_SRTS_FRONT_PIC and AUTO_SRTS_BACKSIDE_PIC
                // ids, but are titled with R.string.gn rather than srts. Code keyed on these ids
                // therefore sees the same fields under a different label.
                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                // Front image titled gn with registation_photo_hint.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_FRONT_PIC,
                        context.getString(R.string.gn),
                        context.getString(R.string.registation_photo_hint)
                    )
                )
                // Back image titled gn with doc_back_photo_hint. It is the last field for these
                // services.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_BACKSIDE_PIC,
                        context.getString(R.string.gn),
                        context.getString(R.string.doc_back_photo_hint)
                    )
                )
            }

            // TAXI_TH and GRUZ_TH share one layout, so the cargo and taxi variants look the same
            // here. There are no registration-document photos, only car photos under the documents
            // header.
            ServiceType.TAXI_TH,
            ServiceType.GRUZ_TH,
                -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // Uses transport_num_hint_th, which the TJ, KG and TR branches also use, with
                // LETTER_OR_DIGIT input.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.transport_num_hint_th),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Type comes first here, then brand, model, color and year. Every other branch
                // that adds AUTO_TYPE puts it last.
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))

                // The documents header here is followed only by car photos.
                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                // Photos go front, rear, side. That differs from the front, side, rear order in
                // the TJ, KG and TR branches.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_FRONT,
                        context.getString(R.string.auto_photo),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                // Rear photo comes before the side one in this layout.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_REAR,
                        context.getString(R.string.side_back),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                // Side photo, the last field for TAXI_TH and GRUZ_TH.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_SIDE,
                        context.getString(R.string.side_side),
                        context.getString(R.string.photo_hint_2)
                    )
                )
            }

            // Tajikistan-type layout. It is the only branch that has gn-titled document photos
            // together with car photos.
            ServiceType.TAXI_TJ -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // Shares transport_num_hint_th with the TH, KG and TR branches.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.transport_num_hint_th),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Standard five-select order ending with type.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                // Header for both the document images and the three car photos.
                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                // Same ids and gn title as the AM branch, so the two services show the same
                // document fields.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_FRONT_PIC,
                        context.getString(R.string.gn),
                        context.getString(R.string.registation_photo_hint)
                    )
                )
                // Back image, titled gn.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_BACKSIDE_PIC,
                        context.getString(R.string.gn),
                        context.getString(R.string.doc_back_photo_hint)
                    )
                )
                // Car photos follow in the order front, side, rear, each with photo_hint_2.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_FRONT,
                        context.getString(R.string.auto_photo),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                // Side photo, titled side_side.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_SIDE,
                        context.getString(R.string.side_side),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                // Rear photo, the last field for TAXI_TJ.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_REAR,
                        context.getString(R.string.side_back),
                        context.getString(R.string.photo_hint_2)
                    )
                )
            }

            // TAXI_BY, TAXI_CTMB_BY and GRUZ_BY share one layout, so this cargo service gets the
            // same fields as the two taxi services.
            ServiceType.TAXI_BY,
            ServiceType.TAXI_CTMB_BY,
            ServiceType.GRUZ_BY,
                -> {
                // Беларусь
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // The only branch using hint_transport_number_By as the plate hint.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.hint_transport_number_By),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Five selects ending with type.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                // Registration document photos titled srts, as in the TAXI and cargo branches.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_FRONT_PIC,
                        context.getString(R.string.srts),
                        context.getString(R.string.registation_photo_hint)
                    )
                )
                // Back image with doc_back_photo_hint.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_BACKSIDE_PIC,
                        context.getString(R.string.srts),
                        context.getString(R.string.doc_back_photo_hint)
                    )
                )
                // All three car photos in this branch share the auto_photo_2 title and
                // photo_hint_2 hint. Only their FieldId tells front, side and rear apart.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_FRONT,
                        context.getString(R.string.auto_photo_2),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                // Side photo, with the same title as the front one.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_SIDE,
                        context.getString(R.string.auto_photo_2),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                // Rear photo, with the same title again. It is the last field for these services.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_REAR,
                        context.getString(R.string.auto_photo_2),
                        context.getString(R.string.photo_hint_2)
                    )
                )
            }

            // The TAXI_KG layout matches TAXI_TR field for field: plate, five selects and three
            // car photos, with no registration-document images.
            ServiceType.TAXI_KG -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // Uses transport_num_hint_th with LETTER_OR_DIGIT input.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.transport_num_hint_th),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Five selects ending with type.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                // The documents header here is followed only by car photos.
                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                // Photos go front, side, rear, each with photo_hint_2.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_FRONT,
                        context.getString(R.string.auto_photo),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_SIDE,
                        context.getString(R.string.side_side),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_REAR,
                        context.getString(R.string.side_back),
                        context.getString(R.string.photo_hint_2)
                    )
                )
            }

            // The TAXI_TR layout is identical to TAXI_KG. A change meant for both has to be made
            // in both branches.
            ServiceType.TAXI_TR -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // Uses the same transport_num_hint_th resource as TAXI_KG.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.transport_num_hint_th),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Five selects ending with type.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                // The documents header is followed only by car photos.
                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                // Front, side and rear photos follow, each titled separately.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_FRONT,
                        context.getString(R.string.auto_photo),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_SIDE,
                        context.getString(R.string.side_side),
                        context.getString(R.string.photo_hint_2)
                    )
                )
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_REAR,
                        context.getString(R.string.side_back),
                        context.getString(R.string.photo_hint_2)
                    )
                )
            }

            // Shared layout for tow-truck and most cargo services. GRUZ_BY and GRUZ_TH are handled
            // in their own regional branches above.
            ServiceType.TOW_TRUCK,
            ServiceType.GRUZ,
            ServiceType.GRUZ_KZ,
            ServiceType.GRUZ_LULU_KZ,
            ServiceType.GRUZ_LULU,
            ServiceType.GRUZ_CTMB,
                -> {
                fields.add(CategoryField(context.getString(R.string.autopark_avto)))
                // Uses the same transport_num_field_hint as the regular TAXI branch.
                fields.add(
                    TextField(
                        FieldId.AUTO_LICENSE_PLATE_NUMBER,
                        context.getString(R.string.driver_number),
                        context.getString(R.string.transport_num_field_hint),
                        1,
                        validator = FieldValidators.createValidator(
                            context,
                            FieldId.AUTO_LICENSE_PLATE_NUMBER,
                            service.validationSet()
                        ),
                        inputCharTypes = arrayOf(InputCharType.LETTER_OR_DIGIT)
                    )
                )
                // Five selects ending with type.
                fields.add(SelectField(FieldId.AUTO_BRAND, context.getString(R.string.auto_brand), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_MODEL, context.getString(R.string.car_model), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_COLOR, context.getString(R.string.car_color), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_YEAR, context.getString(R.string.car_year), context.getString(R.string.hint_select_value)))
                fields.add(SelectField(FieldId.AUTO_TYPE, context.getString(R.string.car_type), context.getString(R.string.hint_select_value)))

                // The registration document images come first, titled srts.
                fields.add(CategoryField(context.getString(R.string.autopark_documents)))
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_FRONT_PIC,
                        context.getString(R.string.srts),
                        context.getString(R.string.registation_photo_hint)
                    )
                )
                // Back image with doc_back_photo_hint.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_SRTS_BACKSIDE_PIC,
                        context.getString(R.string.srts),
                        context.getString(R.string.doc_back_photo_hint)
                    )
                )
                // The only car photo in this layout, and the only field in the file that uses
                // photo_hint_3. There are no side or rear photo ids for these services.
                fields.add(
                    PhotoField(
                        FieldId.AUTO_PIC_FRONT,
                        context.getString(R.string.auto_photo_2),
                        context.getString(R.string.photo_hint_3)
                    )
                )
            }

            else -> {
                /* do nothing */
            }
        }
    }

}
