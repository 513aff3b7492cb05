/*
 * Models a registration form as an ordered, synchronized list of FormField objects of several
 * kinds: text, checkable text, date, photo, select, nested select, phone info and category
 * headers. Each field checks itself through getErrorMessage, using the outer Context for message
 * strings and, for the licence expiry date, the server clock. setValues, setSubItemValues and
 * filterByIds reshape or annotate the list from server data keyed by FieldId.fieldId, and
 * removeOrphanCategories then drops headers left without fields. Choosing a nested group, or a
 * vehicle class on a TAXI_TH form, changes the list or enabled flags and reports it through
 * redrawRequired or itemsChanged. toJson walks the current list in order and emits id and value
 * objects for fields with a positive id.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import ru.seltetia.android.pult.R

/**
 * Inner field classes read service, context, fields and the two callbacks from this instance, so
 * such a field belongs to the form that created it; CategoryField and FormField are nested without
 * that link and can be built on their own.
 */
open class FieldForm(
    val service: ServiceType,
    val context: Context,
    val redrawRequired: () -> Unit, // нужно переразобрать перечень полей на экране
    val itemsChanged: ((Set<Int>, Boolean) -> Unit)? // нужно изменить перечень полей на экране
) {

    /**
     * DateField stores this value and compares it in equals; nothing in this class applies the
     * limit itself.
     */
    enum class DateLimit {
        NONE,
        MAX_CURRENT_DATE,
        MIN_CURRENT_DATE,
    }

    /**
     * fieldId is the numeric key used in server maps, JSON output and filtering. Negative ids are
     * never emitted by toJson. ID_CARD_NUMBER reuses 101, so a lookup by id cannot tell it from
     * PASSPORT_NUMBER.
     */
    enum class FieldId(val fieldId: Int) {
        CITIZENSHIP(-2),
        CATEGORY(-1),
        COMPANY_OR_OWN_CAR(1),

        SECOND_NAME(2),
        FIRST_NAME(3),
        PATRONYMIC_NAME(4),
        DATE_OF_BIRTH(5),
        PLACE_OF_BIRTH(6),
        EMAIL(7),
        GENDER(8),
        PHONE_NUMBER(9),

        FRANCHAIZING_NAME(10),
        _FOR_INTERNAL_USE1(11),
        FRANCHAIZING_ID(12),
        _FOR_INTERNAL_USE3(13),

        AUTO_LICENSE_PLATE_NUMBER(14),
        AUTO_COLOR(15),
        AUTO_BRAND(16),
        AUTO_MODEL(17),
        AUTO_YEAR(18), // Год выпуска
        AUTO_TYPE(19), // Класс авто

        PASSPORT_SERIES(100),
        PASSPORT_NUMBER(101),
        ID_CARD_NUMBER(PASSPORT_NUMBER.fieldId),
        PASSPORT_CODE(102),
        PASSPORT_DATE_OF_ISSUE(103),
        PASSPORT_ISSUER(104),
        REGISTRATION_ADDRESS(105),
        WHERE_LIVED_ADDRESS(106),
        WHERE_LIVES_ADDRESS(107),
        TAXI_LICENSE_NUMBER(108),
        BANK_ID(109),
        BANK_SCORE_NUMBER(110),
        DRIVER_LICENSE_NUMBER(111),
        DRIVER_LICENSE_VALID_TO_DATE(112),
        AUTO_SRTS_NUMBER(113),

        PASSPORT_PIC(200),
        TAXI_LICENSE_PIC(201),
        SELFIE(202),
        DRIVER_LICENSE_PIC(203),
        DRIVER_LICENSE_BACKSIDE_PIC(204),
        PASSPORT_REGISTRATION_PAGE_PIC(205),
        AUTO_SRTS_FRONT_PIC(206),
        AUTO_SRTS_BACKSIDE_PIC(207),
        AUTO_TAXI_LICENSE_PIC(208),
        AUTO_PIC_FRONT(209),
        AUTO_PIC_REAR(210),
        AUTO_PIC_SIDE(211),
        AUTO_PIC_SIDE2(212),

        OTHER_DOCS(213),
    }

    // потокобезопасный список полей формы
    val fields = Collections.synchronizedList(java.util.ArrayList<FormField>())

    /**
     * Only photoPath counts toward validation and equals; the photo bitmap does not, and toJson
     * reads the bytes back from the file at photoPath.
     */
    @Suppress("KDocUnresolvedReference")
    /**
     * Поле, которое может содержать скан-образ документа или фото
     * Изображение должно сохраняться в локальном хранилище и отдаваться по требованию методом
     * [getPhotoPath].
     */
    inner class PhotoField(
        field: FieldId,
        val hint: String,
        val helperText: String,
        isMandatory: Boolean = true,
    ) : FormField(field, isMandatory) {

        var photoPath: String? = null
        var photo: Bitmap? = null

        override fun equals(other: Any?): Boolean =
            other != null && other is PhotoField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && photoPath == other.photoPath

        // Only a non-empty path satisfies a required photo; an optional photo never reports an
        // error.
        override fun getErrorMessage(): String? =
            if (required && photoPath.isNullOrEmpty())
                context.getString(R.string.error_field_required)
            else
                null
    }

    /**
     * Поле "ввод текста"
     */
    open inner class TextField(
        field: FieldId,
        val hint: String,
        val helperText: String?,
        val inputType: Int,
        private val validator: FieldValidators.Validator?,
        charLimit: Int = -1,
        inputCharTypes: Array<FieldValidators.InputCharType>? = null,
        required: Boolean = true,
    ) : FormField(field, required) {

        /**
         * Both input limits are passed through unchanged; -1 is the default when no character
         * limit is given.
         */
        val maxLength = charLimit
        val inputFilters = inputCharTypes
        var inputText: String? = null
        var verified = false

        override fun equals(other: Any?): Boolean =
            other != null && other is TextField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && inputText == other.inputText

        /**
         * An optional field is checked only once text is entered, so an empty optional field never
         * errors. Otherwise the message is the second element of the validator's result when its
         * first element is false, and a null validator means no error.
         */
        override fun getErrorMessage(): String? {
            if (required || !inputText.isNullOrEmpty()) {
                return validator?.validate(inputText)?.takeIf { !it.first }?.second
            }
            return null
        }
    }

    /**
     * Поле "ввод текста" с возмножностью получить подтверждение
     */
    inner class CheckableTextField(
        field: FieldId,
        val checkableText: String,
        hint: String,
        helperText: String?,
        inputType: Int,
        fieldValidator: FieldValidators.Validator,
        maxLength: Int = -1,
        required: Boolean = true,
    ) : TextField(field, hint, helperText, inputType, fieldValidator, maxLength, required = required) {

        var checked = false

        /**
         * Equality compares checked and checkableText rather than inputText.
         */
        override fun equals(other: Any?): Boolean =
            other != null && other is CheckableTextField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && checkableText == other.checkableText && checked == other.checked

        /**
         * While unchecked the typed text is not validated at all; for the two address fields
         * toJson then sends the registration address instead.
         */
        override fun getErrorMessage(): String? =
            if (checked)
                super.getErrorMessage()
            else
                null
    }

    /**
     * Поле "выбрать дату"
     */
    inner class DateField(
        field: FieldId,
        val hint: String,
        val helperText: String?,
        val dateLimit: DateLimit,
        required: Boolean = true,
    ) : FormField(field, required) {

        var date: Calendar? = null

        override fun equals(other: Any?): Boolean =
            other != null && other is DateField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && dateLimit == other.dateLimit && date == other.date

        /**
         * A missing required date is reported first. For the licence expiry field, and only when
         * it is required, a date earlier than the server time is rejected: server time 1000000 ms
         * and a date of 999000 ms gives the already-invalid message. Optional dates get no other
         * checks.
         */
        override fun getErrorMessage(): String? {
            if (required && date == null) {
                return context.getString(R.string.error_date_not_pick)
            } else if (fieldType == FieldId.DRIVER_LICENSE_VALID_TO_DATE) {
                if (required) {
                    val serverTime: Long = ServerTime.instance.serverTimeMillis
                    if (serverTime > (date?.timeInMillis ?: 0L)) {
                        return context.getString(R.string.error_driver_license_already_invalid_date)
                    }
                }
            }
            return null
        }
    }

    /**
     * "Выбор значения" из выпадающего списка
     */
    open inner class SelectField(
        field: FieldId,
        val hint: String,
        val helperText: String?,
        required: Boolean = true,
    ) : FormField(field, required) {

        /**
         * Each pair is (key, value); the chosen value is matched against the second element,
         * ignoring case, and getChosenKey returns the first.
         */
        var options: List<Pair<String, String>>? = null
        private var chosenValue: String? = null
        var valueChosen = false

        override fun equals(other: Any?): Boolean =
            other != null && other is SelectField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && options == other.options && getChosenValue() == other.getChosenValue()

        /**
         * The lambdas are inline, so the inner returns leave getErrorMessage. A value matching
         * some option gives null, and a non-matching or empty value gives the bank or generic
         * message. Null or empty options give no error. An optional field with nothing chosen is
         * not checked.
         */
        override fun getErrorMessage(): String? {
            if (required || !getChosenValue().isNullOrEmpty()) {
                options?.takeIf { it.isNotEmpty() }?.let { options ->
                    getChosenValue()?.takeIf { it.isNotEmpty() }?.let { chosenValue ->
                        return if (options.any { (_, v) -> v.equals(chosenValue, true) })
                            null
                        else if (fieldType === FieldId.BANK_ID)
                            context.getString(R.string.error_bank_not_selected)
                        else
                            context.getString(R.string.error_value_not_selected)
                    }
                    return if (fieldType === FieldId.BANK_ID)
                        context.getString(R.string.error_bank_not_selected)
                    else
                        context.getString(R.string.error_value_not_selected)
                }
            }
            return null
        }

        /**
         * NestedSelectField overrides this, so there equals, validation and getChosenKey all read
         * the selected group name.
         */
        open fun getChosenValue(): String? = chosenValue

        /**
         * Only the AUTO_TYPE field of a TAXI_TH form has side effects. When the matching key is
         * "107" the brand, model and colour fields are disabled; otherwise, including when no key
         * matches, they are enabled. Only the indexes whose flag actually changed are passed to
         * itemsChanged, together with the new flag.
         */
        open fun setChosenValue(value: String?) {
            chosenValue = value

            if (fieldType == FieldId.AUTO_TYPE && service == ServiceType.TAXI_TH) {
                val autoType: String? = getChosenKey()
                val model = autoType != "107"

                val indexesToChange = hashSetOf<Int>()

                fields.forEachIndexed { index, field ->
                    if (field.fieldType == FieldId.AUTO_BRAND ||
                        field.fieldType == FieldId.AUTO_MODEL ||
                        field.fieldType == FieldId.AUTO_COLOR
                    ) {
                        if (field.enabled != model) {
                            field.enabled = model
                            indexesToChange.add(index)
                        }
                    }
                }

                // No callback fires when nothing changed, e.g. when another class other than "107"
                // is picked while the three fields are already enabled.
                if (indexesToChange.isNotEmpty()) {
                    itemsChanged?.invoke(indexesToChange, model)
                }
            }
        }

        /**
         * Returns null when options is null or no option matches the chosen value.
         */
        fun getChosenKey(): String? = options?.find { (_, v) -> v.equals(getChosenValue(), ignoreCase = true) }?.first
    }

    /**
     * Выбор значений из выпадающего списка вида "Группа"->"Отдельные поля для этой группы"
     */
    inner class NestedSelectField(
        field: FieldId,
        hint: String,
        helperText: String?,
        val subItems: List<Pair<String, List<FormField>>>,
    ) : SelectField(field, hint, helperText) {
        // текущий выбор в списке - ключ группы
        private var selectedGroup: String? = null

        /**
         * Group names serve as both key and value, so getChosenKey returns the selected group name
         * and toJson sends it.
         */
        init {
            options = subItems.map { (r, _) -> Pair(r, r) }
        }

        /**
         * Equality ignores the selected group; fields.indexOf and fields.remove below find entries
         * through these equals overrides.
         */
        override fun equals(other: Any?): Boolean =
            other != null && other is NestedSelectField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && subItems == other.subItems

        override fun getChosenValue(): String? = selectedGroup

        /**
         * The parent setter is not called, so SelectField's own chosen value and its AUTO_TYPE
         * handling stay untouched.
         */
        override fun setChosenValue(value: String?) {

            val oldSubs = subItems.find { (r, _) -> r == selectedGroup }?.second
            val newSubs = subItems.find { (r, _) -> r == value }?.second

            selectedGroup = value

            // If this field is not in the list, the selection is still recorded and a redraw still
            // requested, but no sub fields move. Choosing the same group again removes its fields
            // and re-inserts them at the same place.
            var index = fields.indexOf(this)
            if (index != -1) {
                // Sub fields are inserted after this field, so removing them leaves index valid
                // for the insertion below.
                oldSubs?.forEach {
                    fields.remove(it)
                    // удаляем поля прежней группы
                }

                newSubs?.let {
                    index++
                    fields.addAll(index, it)
                    // показываем поля выбранной группы сразу после этого поля
                }
            }

            // Called on every selection, even when the list did not change.
            redrawRequired()
        }
    }

    /**
     * Информационное поле с префиксом номера телефона
     */
    inner class PhoneInfoField(
        field: FieldId,
        val hint: String,
        val helperText: String?,
    ) : FormField(field, false) {

        override fun equals(other: Any?): Boolean =
            other != null && other is PhoneInfoField && fieldType == other.fieldType && hint == other.hint && helperText == other.helperText && getPhonePrefix() == other.getPhonePrefix()

        /**
         * The prefix is "+" followed by the stored REGISTRATION_PHONE setting, with an empty
         * default, so with no setting it is just "+"; other field types get an empty prefix.
         */
        fun getPhonePrefix(): String = if (fieldType === FieldId.PHONE_NUMBER)
            "+" + AppSettings.getString("REGISTRATION_PHONE", "")
        else
            ""

        override fun getErrorMessage(): Nothing? = null
    }

    /**
     * Отдельное поле "разделитель"/"особое поле", не требующее ввода или валидации
     */
    class CategoryField(val text: String) : FormField(FieldId.CATEGORY, false) {

        /**
         * Equality and hashCode depend on the text alone.
         */
        override fun equals(other: Any?): Boolean =
            other != null && other is CategoryField && text == other.text

        override fun hashCode(): Int = text.hashCode()

        override fun getErrorMessage(): Nothing? = null

        override fun toString(): String = "FieldCategory(text=$text)"
    }

    /**
     * Базовый класс поля отображаемого на экране
     */
    abstract class FormField(val fieldType: FieldId, val required: Boolean) {
        /**
         * setValues marks each remaining field filled and stores its server value here; validation
         * and toJson read the type-specific properties instead.
         */
        var filled: Boolean = false
        var value: String? = null
        /**
         * In the code here only the TAXI_TH AUTO_TYPE selection changes this flag, and
         * getVisibleFields hides fields where it is false.
         */
        var enabled: Boolean = true
        /** Shown on a required field before it is first left; no form sets one. */
        var requiredMessage: String? = null

        /**
         * Returns null when the field is valid, otherwise a localized message.
         */
        abstract fun getErrorMessage(): String?
    }

    /**
     * A header is dropped when the next entry is another header or the list ends, e.g. [A, B,
     * text, C] loses A and C. One pass is enough, because any header kept is followed by a real
     * field, and removing headers does not change that.
     */
    fun removeOrphanCategories() {
        val toRemove = ArrayList<FormField>()
        fields.forEachIndexed { i, field ->
            if (field is CategoryField) {
                val next = fields.getOrNull(i + 1)
                if (next == null || next is CategoryField) {
                    toRemove.add(field)
                }
            }
        }
        fields.removeAll(toRemove)
    }

    fun getVisibleFields(): List<FormField> =
        fields.filter { it.enabled }

    /**
     * With no ids the form counts as filled only if it has no fields. Otherwise each required
     * field must be supplied: its id is in ids, or it is a select with no options, or it is a
     * nested select where some field of any group has a supplied id. Phone info fields are
     * skipped. For TAXI_TH, brand, model and colour always count as supplied.
     */
    fun areRequiredFieldsFilled(ids: Collection<Int>): Boolean {
        return if (ids.isEmpty()) {
            fields.isEmpty()
        } else {
            var allFieldIds = HashSet(ids)

            if (service === ServiceType.TAXI_TH) {
                allFieldIds.add(FieldId.AUTO_BRAND.fieldId)
                allFieldIds.add(FieldId.AUTO_MODEL.fieldId)
                allFieldIds.add(FieldId.AUTO_COLOR.fieldId)
            }

            // не заполнено, если есть обязательное поле, id которого нет среди переданных
            fields.none {
                it.required
                        && it !is PhoneInfoField
                        && (!(it is SelectField && it.options.isNullOrEmpty()))
                        && !allFieldIds.contains(it.fieldType.fieldId)
                        && (it !is NestedSelectField
                        || it.subItems.none { (_, group) -> group.any { allFieldIds.contains(it.fieldType.fieldId) } })
            }
        }
    }

    /**
     * Output follows the order of fields. CheckableTextField and NestedSelectField fall into the
     * TextField and SelectField branches, and phone info and category entries emit nothing.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONArray {
        val jsonArray = JSONArray()

        fields.forEach { field ->
            when (field) {
                is TextField -> {
                    var text = field.inputText
                    if (field is CheckableTextField && !field.checked &&
                        (field.fieldType === FieldId.WHERE_LIVES_ADDRESS || field.fieldType === FieldId.WHERE_LIVED_ADDRESS)
                    ) {
                        // использовать адрес регистрации, если чекбокс не установлен
                        text = (fields.firstOrNull { it.fieldType === FieldId.REGISTRATION_ADDRESS } as? TextField)?.inputText
                    }
                    // Empty text is skipped. Only the first character of a name is upper-cased,
                    // e.g. "ivanov" becomes "Ivanov", while a plate number is fully upper-cased
                    // with the root locale.
                    if (!text.isNullOrEmpty() && field.fieldType.fieldId > 0) {
                        if (field.fieldType === FieldId.SECOND_NAME || field.fieldType === FieldId.FIRST_NAME || field.fieldType === FieldId.PATRONYMIC_NAME) {
                            text = text[0].toString().uppercase(Locale.ROOT) + if (text.length > 1) text.substring(1) else ""
                        } else if (field.fieldType === FieldId.AUTO_LICENSE_PLATE_NUMBER) {
                            text = text.uppercase(Locale.ROOT)
                        }

                        val item = JSONObject()
                        item.put("id", field.fieldType.fieldId)
                        item.put("d", text)
                        jsonArray.put(item)
                    }
                }
                is PhotoField -> {
                    val photoPath = field.photoPath
                    if (!photoPath.isNullOrEmpty() && field.fieldType.fieldId > 0) {
                        val item = JSONObject()
                        val imageFile = File(photoPath)

                        // A missing file is skipped without error. "s" carries the raw byte count
                        // before encoding, e.g. a 2048-byte file gives s = 2048.
                        if (imageFile.exists()) {
                            val imageBin: ByteArray = imageFile.readBytes()

                            item.put("id", field.fieldType.fieldId)
                            item.put("d", Codecs.ImageCodec.encodeBytesBase64(imageBin))
                            item.put("s", imageBin.size)
                            jsonArray.put(item)
                        }
                    }
                }
                is SelectField -> {
                    val chosenValue = field.getChosenKey()

                    // A select is sent when its value maps to a key, or when it has no options at
                    // all, in which case "d" is an empty string; a value that matches no option is
                    // left out.
                    if (chosenValue != null || field.options.isNullOrEmpty()) {
                        if (field.fieldType.fieldId > 0) {
                            val item = JSONObject()
                            item.put("id", field.fieldType.fieldId)
                            item.put("d", chosenValue ?: "")
                            jsonArray.put(item)
                        }
                    }
                }
                is DateField -> {
                    // An unset date sends nothing; a set one is formatted through
                    // DateFormats.date.
                    field.date?.also {
                        if (field.fieldType.fieldId > 0) {
                            val item = JSONObject()
                            item.put("id", field.fieldType.fieldId)
                            item.put("d", DateFormats.date.format(it.time))
                            jsonArray.put(item)
                        }
                    }
                }
            }
        }

        return jsonArray
    }

    /**
     * An empty map leaves the form untouched. Otherwise every field without an entry is removed,
     * categories excepted, each remaining field is marked filled with its string, and headers left
     * without fields are dropped.
     */
    fun setValues(data: Map<Int, String>) {
        if (data.isEmpty()) {
            return
        }

        // удаляем поля, для которых нет значения, кроме категорий
        fields.removeAll { !data.containsKey(it.fieldType.fieldId) && it.fieldType !== FieldId.CATEGORY }

        fields.forEach {
            it.filled = true
            it.value = data[it.fieldType.fieldId]
        }

        removeOrphanCategories()
    }

    /**
     * Replaces the options of the first select field whose id matches each key; keys with no such
     * field are ignored.
     */
    fun setSubItemValues(data: Map<Int, List<Pair<String, String>>>) {
        data.forEach { (k, items) ->
            (fields.firstOrNull { it.fieldType.fieldId == k } as? SelectField)?.let {
                it.options = items
            }
        }
    }

    /**
     * An empty collection leaves the form as it is. For TAXI_TH, when AUTO_TYPE is supplied but
     * none of brand, model and colour is, all three are treated as supplied and so get dropped.
     */
    fun filterByIds(ids: Collection<Int>) {
        if (ids.isEmpty()) {
            return
        }
        val allFieldIds = HashSet(ids)

        if (service === ServiceType.TAXI_TH) {
            if (allFieldIds.contains(FieldId.AUTO_TYPE.fieldId)
                && !allFieldIds.any {
                    it == FieldId.AUTO_BRAND.fieldId ||
                            it == FieldId.AUTO_MODEL.fieldId ||
                            it == FieldId.AUTO_COLOR.fieldId
                }
            ) {
                allFieldIds.add(FieldId.AUTO_BRAND.fieldId)
                allFieldIds.add(FieldId.AUTO_MODEL.fieldId)
                allFieldIds.add(FieldId.AUTO_COLOR.fieldId)
            }
        }

        // оставляем только обязательные поля, id которых нет в переданном списке
        val newFields = fields.mapNotNull { field ->
            when {
                // A nested select is rebuilt as a new instance that keeps only groups still
                // holding required sub fields outside the ids, and it is removed when no such
                // group is left. Its own id is not checked, and the new instance starts with no
                // group selected.
                field is NestedSelectField -> {
                    val newSubItems = ArrayList<Pair<String, List<FormField>>>()
                    field.subItems.forEach {
                        val newSubFields = ArrayList<FormField>()
                        it.second.forEach {
                            if (!allFieldIds.contains(it.fieldType.fieldId) && it.required) {
                                newSubFields.add(it)
                            }
                        }
                        if (newSubFields.isNotEmpty()) {
                            newSubItems.add(Pair(it.first, newSubFields))
                        }
                    }
                    newSubItems.takeIf { it.isNotEmpty() }?.let { NestedSelectField(field.fieldType, field.hint, field.helperText, it) }
                }
                // Category headers stay; orphaned ones are dropped afterwards.
                field is CategoryField -> field
                // Example: ids {2, 3} against required SECOND_NAME, required EMAIL and optional
                // GENDER keeps only EMAIL, plus the headers.
                allFieldIds.contains(field.fieldType.fieldId) || !field.required -> null
                else -> field
            }
        }

        // The list is replaced in two steps, and then headers whose section became empty are
        // dropped.
        fields.clear()
        fields.addAll(newFields)

        removeOrphanCategories()
    }
}
