/*
 * Shows a form as RecyclerView rows, one row per FormField in fieldList, with each field's class
 * deciding the view type, layout and holder. Holders find their field through
 * bindingAdapterPosition and write user edits (text, chosen value, verified flags) straight back
 * into the same field objects, so the list is shared state between the adapter and its caller.
 * setFields must run before updateFields, which diffs the old list against the new one.
 * validateFields turns on errorsShown for good, after which every bind also shows field errors.
 * Taps on photo, date and checkbox rows go back to the owner through the constructor callbacks,
 * which receive the row's itemView.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import ru.seltetia.android.pult.R
import unnamed.FieldForm as ProfileFormBase

/**
 * The three callbacks are called with the tapped row's itemView and are also exposed through the
 * getter methods further down.
 */
class FieldListAdapter(
    private val context: Context,
    private val onTakePhone: (View) -> Unit,
    private val onTakeDate: (View) -> Unit,
    private val onToggleActivatableField: (View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; any other value
     * falls through to the category layout.
     */
    private val typeLabel = 0
    private val typeText = 1
    private val typePhone = 2
    private val typeSelect = 3
    private val typePicture = 4
    private val typeDate = 5
    private val typeCheckbox = 6

    private val inflater = LayoutInflater.from(context)
    private val accentColor = Color.parseColor("#33B885")
    /**
     * Pixel cap for suggestion dropdowns, computed once from 250 through
     * DisplayUtils.intDpToPixels and applied by SuggestionAdapter when it has five or more items.
     */
    private val dropdownMaxHeight = DisplayUtils.intDpToPixels(context, 250)
    /**
     * Null until setFields runs; getItemCount reports 0 and binds return early until then.
     */
    private var fieldList: List<ProfileFormBase.FormField>? = null
    /**
     * Set in onAttachedToRecyclerView and only read by clearChildFocus.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Only ever set to true, by validateFields; from then on binds show getErrorMessage for fields
     * the user has not touched yet.
     */
    private var errorsShown = false

    fun clearChildFocus() {
        try {
            // Before the adapter is attached, recyclerView is null and the count falls back to -1,
            // so the loop is skipped.
            val childCount = recyclerView?.childCount ?: -1
            if (childCount > 0) {
                // Only attached children are visited, and only text rows (including checkable
                // ones, which extend TextViewHolder) get their focus cleared.
                for (i in 0 until childCount) {
                    (recyclerView?.getChildAt(i)?.let { recyclerView?.getChildViewHolder(it) } as? TextViewHolder)?.inputLayout?.clearFocus()
                }
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Replaces the list without any notify call; the caller must refresh the view itself or follow
     * up with updateFields.
     */
    fun setFields(fields: List<ProfileFormBase.FormField>) {
        fieldList = fields
    }

    fun updateFields(fields: List<ProfileFormBase.FormField>) {
        // The non-null assertion means setFields must have been called first.
        val oldList = fieldList!!
        // The diff is computed against the old list, and fieldList is swapped before
        // dispatchUpdatesTo, so any bind caused by the notifications reads the new fields.
        DiffUtil.calculateDiff(DiffCallback(oldList, fields)).let { result ->
            fieldList = fields
            result.dispatchUpdatesTo(this@FieldListAdapter)
        }
    }

    /**
     * Returns whether every field passed and the position of the first failing one, or -1 when
     * none fail. Example: errors at positions 2 and 5 give (false, 2), and rows 2 and 5 are
     * rebound so their errors appear.
     */
    fun validateFields(): Pair<Boolean, Int> {
        errorsShown = true
        // LinkedHashSet keeps the order in which positions were added, which is ascending, so
        // firstOrNull is the lowest failing index.
        val errorPositions = LinkedHashSet<Int>()
        fieldList?.forEachIndexed { index, field ->
            if (field.getErrorMessage() != null) {
                errorPositions.add(index)
            }
        }
        errorPositions.forEach {
            notifyItemChanged(it)
        }
        return Pair(errorPositions.isEmpty(), errorPositions.firstOrNull() ?: -1)
    }

    /**
     * Suggestion list for a select row; it resizes its owning dropdown whenever its item count may
     * have changed.
     */
    inner class SuggestionAdapter(
        private val dropdownView: AutoCompleteTextView,
        objects: List<String>
    ) : ArrayAdapter<String>(this@FieldListAdapter.getContext(), android.R.layout.simple_list_item_1, objects) {
        init {
            updateDropdownHeight(objects.size)
        }

        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            updateDropdownHeight(count)
        }

        fun updateDropdownHeight(itemsCount: Int) {
            // Five or more items cap the dropdown at dropdownMaxHeight; with fewer it gets -2
            // instead.
            dropdownView.setDropDownHeight(if (itemsCount >= 5) dropdownMaxHeight else -2)
        }
    }

    /**
     * Items are matched by fieldType only, so two entries with the same fieldType count as the
     * same item, and equals then decides whether that row is rebound.
     */
    class DiffCallback(
        private val oldList: List<ProfileFormBase.FormField>,
        private val newList: List<ProfileFormBase.FormField>
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].fieldType == newList[newItemPosition].fieldType
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }

    /**
     * Holder for plain text rows and, through CheckableViewHolder, for checkable ones. The filter
     * settings below are copied from the field in bindText and read by the watcher on every edit.
     */
    open inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Set before programmatic text changes so the watcher skips the next change
        private var ignoreTextChange = false
        var maxLength = 0
        var uppercase = false
        var lettersOnly = false
        var alphanumericOnly = false
        val inputLayout = itemView.findViewById<TextInputLayout?>(R.id.editText)

        init {
            // Losing focus marks the field as verified, so from then on bindText shows
            // getErrorMessage instead of the required message. When the holder has no position,
            // getOrNull returns null and nothing happens.
            inputLayout?.editText?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val field = fieldList?.getOrNull(bindingAdapterPosition) as? ProfileFormBase.TextField
                    field?.verified = true
                    val error = field?.getErrorMessage()
                    if (error != inputLayout?.error) {
                        inputLayout?.error = error
                    }
                }
            }

            inputLayout?.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Applies the filters in a fixed order: truncate to maxLength, upper-case, then
                // drop characters. Example: maxLength 3, uppercase and lettersOnly, typed "ab1d"
                // gives "ab1", then "AB1", then "AB". Filtering runs after truncation, so the
                // result can be shorter than maxLength.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (ignoreTextChange) {
                        ignoreTextChange = false
                    } else {
                        val newText = s?.toString().let { text ->
                            if (text.isNullOrEmpty()) text else {
                                val limited = if (maxLength > 0 && text.length > maxLength) text.substring(0, maxLength) else text
                                val cased = if (uppercase) limited.uppercase(Locale.ROOT) else limited
                                when {
                                    alphanumericOnly -> cased.filter { it.isLetterOrDigit() }
                                    lettersOnly -> cased.filter { it.isLetter() }
                                    else -> cased
                                }
                            }
                        }
                        // Any user edit removes the error shown on the row until focus is lost or
                        // the row is bound again.
                        if (inputLayout?.error != null) {
                            inputLayout?.error = null
                        }
                        (fieldList?.getOrNull(bindingAdapterPosition) as? ProfileFormBase.TextField)?.let {
                            it.inputText = newText
                        }
                        // When filtering changed the text, it is written back with the flag set so
                        // that the watcher does not process its own setText; the cursor moves to
                        // the end.
                        if (!newText.equals(s?.toString())) {
                            ignoreTextChange = true
                            inputLayout?.editText?.setText(newText)
                            if (!newText.isNullOrEmpty()) {
                                inputLayout?.editText?.setSelection(newText.length)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Fills the row from the field in order: checkbox, visibility, filter flags, hint and
         * helper, input type, text, then error. The view is updated only where it differs from the
         * field, which avoids extra watcher events and redraws.
         */
        fun bindText(field: ProfileFormBase.TextField) {
            // Only CheckableViewHolder rows have a checkbox; for plain text rows this stays null
            // and the checkbox calls do nothing.
            val checkBox = (this as? CheckableViewHolder)?.checkBox
            if (field is ProfileFormBase.CheckableTextField) {
                checkBox?.text = field.checkableText
            }
            // An inactive activatable field hides its input and leaves the box unchecked
            if (field is ProfileFormBase.CheckableTextField && !field.checked) {
                inputLayout?.visibility = View.GONE
                checkBox?.isChecked = false
                return
            }
            maxLength = field.maxLength
            // Each filter flag is true only when the field's inputFilters list holds that type; a
            // null list turns every filter off.
            uppercase = field.inputFilters?.contains(FieldValidators.InputCharType.UPPER_CASE) == true
            lettersOnly = field.inputFilters?.contains(FieldValidators.InputCharType.LETTERS) == true
            alphanumericOnly = field.inputFilters?.contains(FieldValidators.InputCharType.LETTER_OR_DIGIT) == true
            checkBox?.isChecked = true
            if (inputLayout?.visibility != View.VISIBLE) {
                inputLayout?.visibility = View.VISIBLE
            }
            val fieldHint = inputLayout?.hint
            if (fieldHint != field.hint) {
                inputLayout?.hint = field.hint
            }
            val helperText = inputLayout?.helperText
            if (helperText != field.helperText) {
                inputLayout?.helperText = field.helperText
            }
            if (inputLayout?.editText?.inputType != field.inputType) {
                // The flag makes the watcher skip its next change event. The type change can echo
                // the row's previous text through the watcher more than once: the field keeps its own.
                val text = field.inputText
                ignoreTextChange = true
                inputLayout?.editText?.inputType = field.inputType
                field.inputText = text
            }
            // This setText goes through the watcher without the skip flag, so the field's stored
            // text is filtered and written back into the field.
            val currentText = inputLayout?.editText?.text?.toString()
            if (currentText != field.inputText) {
                inputLayout?.editText?.setText(field.inputText ?: "")
            }
            // A required field that has not lost focus yet shows its required message straight
            // away; errorsShown does not change this.
            if (field.required && !field.verified && !field.requiredMessage.isNullOrEmpty()) {
                inputLayout?.error = field.requiredMessage
            } else if (errorsShown || field.verified) {
                inputLayout?.error.let { error ->
                    field.getErrorMessage().let { message ->
                        if (error != message) {
                            inputLayout?.error = message
                        }
                    }
                }
            } else {
                // Before validateFields, and while the user has not left the field, the row shows
                // no error.
                inputLayout?.error = null
            }
        }
    }

    /**
     * Read-only phone row: the layout is disabled and only shows the prefix set in
     * onBindViewHolder, with an end icon tinted in accentColor.
     */
    inner class PhoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val inputLayout = itemView as? TextInputLayout

        init {
            inputLayout?.isEnabled = false
            inputLayout?.setEndIconTintList(ColorStateList.valueOf(accentColor))
            inputLayout?.setEndIconDrawable(R.drawable.baseline_phone_forwarded_24)
            inputLayout?.setEndIconMode(-1)
        }
    }

    /**
     * Photo row. The clear button, the text and the end icon all call onTakePhone with the row
     * view, so clearing and picking go through the same owner callback.
     */
    inner class PictureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val inputLayout = itemView.findViewById<TextInputLayout?>(R.id.editText)
        private val clearButton = itemView.findViewById<View?>(R.id.clearButton)
        private val photoView = itemView.findViewById<ImageView?>(R.id.photo)

        init {
            clearButton?.setOnClickListener {
                onTakePhone(itemView)
            }
            inputLayout?.editText?.setOnClickListener {
                onTakePhone(itemView)
            }
            inputLayout?.setEndIconOnClickListener {
                onTakePhone(itemView)
            }
        }

        fun bindPicture(field: ProfileFormBase.PhotoField) {
            val fieldHint = inputLayout?.hint
            if (fieldHint != field.hint) {
                inputLayout?.hint = field.hint
            }
            val helperText = inputLayout?.helperText
            if (helperText != field.helperText) {
                inputLayout?.helperText = field.helperText
            }
            // A required field with no photo path shows the required message and returns, before
            // the photo, clear button and padding are set.
            if (field.photoPath.isNullOrEmpty() && field.required && !field.requiredMessage.isNullOrEmpty()) {
                inputLayout?.error = field.requiredMessage
                return
            }
            val errorMessage = field.getErrorMessage()
            // A photo is shown only when the path is non-empty and getErrorMessage returns
            // nothing. The text is emptied and the image sits beside it, indented by
            // default_margin.
            if (errorMessage.isNullOrEmpty() && !field.photoPath.isNullOrEmpty()) {
                if (inputLayout?.error != null) {
                    inputLayout?.error = null
                }
                inputLayout?.editText?.setText("")
                clearButton?.visibility = View.VISIBLE
                photoView?.setImageBitmap(field.photo)
                inputLayout?.setPadding(context.resources.getDimensionPixelSize(R.dimen.default_margin), 0, 0, 0)
            } else {
                // Without a valid photo, the error appears only after validateFields, and the
                // image, clear button and padding are reset.
                if (errorsShown && inputLayout?.error != errorMessage) {
                    inputLayout?.error = errorMessage
                }
                inputLayout?.editText?.setText("")
                clearButton?.visibility = View.GONE
                photoView?.setImageBitmap(null)
                inputLayout?.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Dropdown row whose text, typed or chosen, is stored as the field's chosen value.
     */
    inner class SelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val inputLayout = itemView as? TextInputLayout
        private val dropdownView = inputLayout?.editText as? AutoCompleteTextView

        init {
            inputLayout?.editText?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                onFocusChanged(hasFocus)
            }

            inputLayout?.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    (fieldList?.getOrNull(bindingAdapterPosition) as? ProfileFormBase.SelectField)?.let { field ->
                        field.setChosenValue(s?.toString())
                    }
                }
            })
            dropdownView?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

        /**
         * Losing focus sets valueChosen, which moves bindChoice from the required message to
         * getErrorMessage.
         */
        private fun onFocusChanged(hasFocus: Boolean) {
            if (!hasFocus) {
                val choiceField = fieldList?.getOrNull(bindingAdapterPosition) as? ProfileFormBase.SelectField
                choiceField?.valueChosen = true
                val error = choiceField?.getErrorMessage()
                if (error != inputLayout?.error) {
                    inputLayout?.error = error
                }
            }
        }

        fun bindChoice(field: ProfileFormBase.SelectField) {
            val fieldHint = inputLayout?.hint
            if (fieldHint != field.hint) {
                inputLayout?.hint = field.hint
            }
            val helperText = inputLayout?.helperText
            if (helperText != field.helperText) {
                inputLayout?.helperText = field.helperText
            }
            if (inputLayout?.editText?.text?.toString() != field.getChosenValue()) {
                inputLayout?.editText?.setText(field.getChosenValue() ?: "")
            }
            // Same order as in bindText: required message first, then getErrorMessage once the
            // value was chosen or validateFields has run, and otherwise no error.
            if (field.required && !field.valueChosen && !field.requiredMessage.isNullOrEmpty()) {
                inputLayout?.error = field.requiredMessage
            } else if (errorsShown || field.valueChosen) {
                field.getErrorMessage().let { errorMessage ->
                    if (inputLayout?.error != errorMessage) {
                        inputLayout?.error = errorMessage
                    }
                }
            } else {
                inputLayout?.error = null
            }
            if (field is ProfileFormBase.NestedSelectField) {
                // A nested choice is picked from the dropdown and cannot be typed.
                inputLayout?.editText?.inputType = InputType.TYPE_NULL
            } else {
                // Plain select fields get input type 80, so text can be typed in the dropdown
                // field.
                inputLayout?.editText?.inputType = 80
            }
            // Only the values of the option pairs are listed. A new SuggestionAdapter is set on
            // each bind; null or empty options leave the dropdown's earlier adapter in place.
            field.options?.let { options ->
                options.map { (_, value) -> value }.takeIf { it.isNotEmpty() }?.let { valueList ->
                    dropdownView?.setAdapter(SuggestionAdapter(dropdownView, valueList))
                }
            }
        }
    }

    /**
     * Date row: the text and the end icon open the owner's date picker through onTakeDate, and the
     * text is only filled in bindDate.
     */
    inner class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val inputLayout = itemView as? TextInputLayout?

        init {
            inputLayout?.editText?.setOnClickListener {
                onTakeDate(itemView)
            }
            inputLayout?.setEndIconOnClickListener {
                onTakeDate(itemView)
            }
        }

        fun bindDate(field: ProfileFormBase.DateField) {
            val fieldHint = inputLayout?.hint
            if (fieldHint != field.hint) {
                inputLayout?.hint = field.hint
            }
            val helperText = inputLayout?.helperText
            if (helperText != field.helperText) {
                inputLayout?.helperText = field.helperText
            }
            // The required message applies only when no date is set, and it returns early only if
            // that message is non-empty; otherwise the normal error path runs.
            val requiredMessage = if (field.date == null && field.required) field.requiredMessage else null
            if (!requiredMessage.isNullOrEmpty()) {
                inputLayout?.error = requiredMessage
                return
            }
            val errorMessage = field.getErrorMessage()
            // With no error, the date is formatted by DateFormats.getDayMonthYearFormat, and a
            // null date clears the text.
            if (errorMessage.isNullOrEmpty()) {
                if (inputLayout?.error != null) {
                    inputLayout?.error = null
                }
                inputLayout?.editText?.let { editText ->
                    field.date?.let { date ->
                        val formattedDate = DateFormats.getDayMonthYearFormat().format(date.time)
                        editText.setText(formattedDate ?: "")
                    } ?: editText.setText("")
                }
            } else {
                // A failing date shows its error only after validateFields, and the text is
                // cleared either way.
                if (errorsShown && inputLayout?.error != errorMessage) {
                    inputLayout?.error = errorMessage
                }
                inputLayout?.editText?.setText("")
            }
        }
    }

    /**
     * Text row with a checkbox. bindText reads checkBox through a cast, and a click hands the row
     * view to onToggleActivatableField, which decides whether the field is active.
     */
    inner class CheckableViewHolder(view: View) : TextViewHolder(view) {
        val checkBox = itemView.findViewById<CheckBox?>(R.id.cbAddrSame)

        init {
            checkBox?.setOnClickListener {
                onToggleActivatableField(itemView)
            }
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Used by SuggestionAdapter to build its ArrayAdapter with the adapter's context.
     */
    fun getContext(): Context {
        return context
    }

    fun getOnTakeDate(): (View) -> Unit {
        return onTakeDate
    }

    fun getOnTakePhone(): (View) -> Unit {
        return onTakePhone
    }

    fun getOnToggleActivatableField(): (View) -> Unit {
        return onToggleActivatableField
    }

    /**
     * CheckableTextField is tested before TextField, so a field matching both gets the checkbox
     * row. Unknown fields and positions out of range give -1, which onCreateViewHolder turns into
     * a category row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (fieldList?.getOrNull(position)) {
            is ProfileFormBase.CategoryField -> typeLabel
            is ProfileFormBase.PhoneInfoField -> typePhone
            is ProfileFormBase.SelectField -> typeSelect
            is ProfileFormBase.PhotoField -> typePicture
            is ProfileFormBase.DateField -> typeDate
            is ProfileFormBase.CheckableTextField -> typeCheckbox
            is ProfileFormBase.TextField -> typeText
            else -> -1
        }
    }

    /**
     * Keeps the RecyclerView so that clearChildFocus can walk its children.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Binds by holder class. CheckableViewHolder matches the TextViewHolder branch, where bindText
     * handles its checkbox. If the field's class does not fit the holder, the row is left as it
     * was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val field = fieldList?.getOrNull(position) ?: return
        when (holder) {
            is CategoryViewHolder -> {
                (field as? ProfileFormBase.CategoryField)?.let { header ->
                    (holder.itemView as? TextView)?.text = header.text
                }
            }
            is PhoneViewHolder -> {
                (field as? ProfileFormBase.PhoneInfoField)?.let { phoneField ->
                    if (holder.inputLayout?.hint != phoneField.hint) {
                        holder.inputLayout?.hint = phoneField.hint
                    }
                    if (holder.inputLayout?.helperText != phoneField.helperText) {
                        holder.inputLayout?.helperText = phoneField.helperText
                    }
                    // The phone prefix is written on every bind, even when the text is unchanged.
                    holder.inputLayout?.editText?.setText(phoneField.getPhonePrefix())
                }
            }
            is TextViewHolder -> {
                (field as? ProfileFormBase.TextField)?.let { holder.bindText(it) }
            }
            is PictureViewHolder -> {
                (field as? ProfileFormBase.PhotoField)?.let { holder.bindPicture(it) }
            }
            is DateViewHolder -> {
                (field as? ProfileFormBase.DateField)?.let { holder.bindDate(it) }
            }
            is SelectViewHolder -> {
                (field as? ProfileFormBase.SelectField)?.let { holder.bindChoice(it) }
            }
        }
    }

    /**
     * PhoneViewHolder uses the same layout as text rows but treats its root as the
     * TextInputLayout, while TextViewHolder finds the layout by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            typeText -> TextViewHolder(inflater.inflate(R.layout.item_form_field_text, parent, false))
            typePhone -> PhoneViewHolder(inflater.inflate(R.layout.item_form_field_text, parent, false))
            typeSelect -> SelectViewHolder(inflater.inflate(R.layout.item_form_field_selectable, parent, false))
            typePicture -> PictureViewHolder(inflater.inflate(R.layout.item_form_field_pic, parent, false))
            typeDate -> DateViewHolder(inflater.inflate(R.layout.item_form_field_date, parent, false))
            typeCheckbox -> CheckableViewHolder(inflater.inflate(R.layout.item_form_field_activatable_text, parent, false))
            else -> CategoryViewHolder(inflater.inflate(R.layout.item_form_field_category, parent, false))
        }
    }

    /**
     * Row count follows fieldList exactly, with no header or footer rows added.
     */
    override fun getItemCount(): Int {
        return fieldList?.size ?: 0
    }
}
