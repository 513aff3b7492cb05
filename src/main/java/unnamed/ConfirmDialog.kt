/*
 * Builds and controls a styled confirmation window with a title, a message, up to two buttons, an
 * optional text input, a checkbox, a custom view and a progress view. The inner Builder writes its
 * settings straight into the fields of the ConfirmDialog that made it. Then build or create
 * inflates the shared dialog layout, looks up its views and applies those settings once. After
 * that, show displays the window, and the runtime setters and getters act on the views already
 * bound. Calls must keep that order: before create every view is null, so runtime setters do
 * nothing and getters return null or false.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import java.util.Locale
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Окно подтверждения
 */
class ConfirmDialog private constructor(val context: Context) : DialogController {

    /**
     * Stays null until create runs, and also when create stopped early for a finishing Activity;
     * show, isVisible and dismiss then do nothing or report false.
     */
    var dialog: Dialog? = null
        private set

    /**
     * Button callbacks from the Builder, run by onPositiveClick and onNegativeClick after the
     * dismiss request.
     */
    private var positiveListener: (() -> Unit)? = null
    private var negativeListener: (() -> Unit)? = null
    /**
     * These receive the stored dialog, not the DialogInterface that the platform callback passes
     * in.
     */
    private var dismissListener: ((Dialog) -> Unit)? = null
    private var cancelListener: ((Dialog) -> Unit)? = null

    /**
     * View references filled in by create; before that the runtime setters that use them are
     * no-ops.
     */
    private var positiveButton: BaseButton? = null
    private var negativeButton: BaseButton? = null
    private var messageView: FontableTextView? = null
    private var titleView: FontableTextView? = null

    /**
     * Settings collected by the Builder and read once in create.
     */
    private var title: String? = null
    private var message: CharSequence? = null
    private var customView: View? = null

    private var checkBoxText: String? = null
    private var checkBoxChecked = false
    private var checkBox: CheckBox? = null

    /**
     * When either of these is set, create shows the input block.
     */
    private var inputLabelText: String? = null
    private var inputHint: String? = null
    private var inputFilters: Array<InputFilter>? = null
    /**
     * A null text hides the matching button; when both are null and suppressDefault is false,
     * create gives the positive button the close label.
     */
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var suppressDefault: Boolean = false
    private var inputContainer: View? = null
    private var inputField: EditText? = null
    private var inputLabel: TextView? = null
    /**
     * Gravity and alpha are read by create; alpha is applied only when strictly between 0 and 1,
     * so the default 1.0 leaves the window opaque.
     */
    private var gravity: Int = Gravity.CENTER
    private var alpha = 1.0F
    private var inputType = InputType.TYPE_CLASS_TEXT
    /**
     * When false, button clicks run their callback but leave the window open, so the callback can,
     * for example, check the input or show progress.
     */
    private var dismissOnClick: Boolean = true

    /**
     * canceledOnTouchOutside only takes effect while cancelable is true, because create combines
     * the two.
     */
    private var cancelable = true
    private var canceledOnTouchOutside = true
    private var progressView: View? = null

    enum class ButtonType {
        POSITIVE,
        NEGATIVE
    }

    companion object {
        /**
         * Each call makes a new ConfirmDialog and returns its Builder, so settings never carry
         * over from one dialog to another.
         */
        fun builder(ctx: Context): Builder {
            return ConfirmDialog(ctx).Builder()
        }

        fun create(ctx: Context): Builder = builder(ctx)

        fun newBuilder(ctx: Context): Builder = builder(ctx)
    }

    /**
     * Returns null without making a window when the context is an Activity that is already
     * finishing.
     */
    fun create(): ConfirmDialog? {

        if (context is Activity && context.isFinishing) {
            return null
        }

        dialog = Dialog(context, R.style.BlurDialog).apply {
                // A transparent window background lets the layout draw its own shape.
                window?.setBackgroundDrawable(ColorDrawable(0))
                window?.attributes?.windowAnimations = R.style.BlurDialogAnimation // добавляем анимацию появления
                window?.setGravity(gravity)
                // The dim is stronger in the saved dark theme mode: 0.75 there, 0.5 otherwise.
                window?.setDimAmount(if (ThemeHelper.ThemeSettings.getSavedMode() == ThemeHelper.ThemeSettings.ThemeMode.DARK) 0.75F else 0.5F)
                // Window features must be requested before setContentView on the next line,
                // otherwise Android throws.
                requestWindowFeature( Window.FEATURE_NO_TITLE) // делаем без заголовка
            setContentView(R.layout.ui_dialog_layout)
            setCancelable(cancelable)
            // Touch outside cancels only when the dialog is cancelable at all: cancelable false
            // with canceledOnTouchOutside true still gives false.
            setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside)
            if (alpha > 0 && alpha < 1) window?.decorView?.alpha = alpha
        }



        // All lookups go through the dialog just made; a view the layout lacks stays null, and the
        // safe calls below skip it.
        titleView = dialog?.findViewById(R.id.ui_title_text)
        messageView = dialog?.findViewById(R.id.ui_text_message)
        positiveButton = dialog?.findViewById(R.id.ui_dialog_bt_positive)
        negativeButton = dialog?.findViewById(R.id.ui_dialog_bt_negative)
        checkBox = dialog?.findViewById(R.id.ui_confirm_checkbox)
        inputContainer = dialog?.findViewById(R.id.ui_container_input)
        inputField = dialog?.findViewById(R.id.ui_input_text)
        inputLabel = dialog?.findViewById(R.id.ui_text_input_label)
        progressView = dialog?.findViewById(R.id.ui_progress_view)
        val container = dialog?.findViewById<LinearLayout>(R.id.ui_container_message)

        // An unset title or message hides its view, so no empty space is left.
        if (title == null) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.text = title
        }
        if (message == null) {
            messageView?.visibility = View.GONE
        } else {
            messageView?.text = message
        }


        // Keeps the window closable: with no button text set, for example only a title and a
        // message, the positive button shows the close label; setSuppressDefault(true) leaves both
        // buttons hidden.
        if (positiveText == null && negativeText == null && !suppressDefault) {
            positiveText = context.getString(R.string.ui_action_close) // кнопка по умолчанию
        }
        if (positiveText != null) {
            // Builder texts are upper-cased with the root locale, so the result does not depend on
            // the device language.
            positiveButton?.set_text(positiveText!!.toUpperCase(Locale.ROOT))
        } else {
            positiveButton?.visibility = View.GONE
        }

        if (negativeText != null) {
            negativeButton?.set_text(negativeText!!.toUpperCase(Locale.ROOT))
        } else {
            negativeButton?.visibility = View.GONE
        }

        // Both listeners are set even on hidden buttons, so clickButton also reaches
        // onPositiveClick or onNegativeClick for a hidden button.
        positiveButton?.setOnClickListener {
            onPositiveClick(it)
        }
        negativeButton?.setOnClickListener {
            onNegativeClick(it)
        }

            // The label text falls back to the hint and then to an empty string.
            if (inputLabelText != null || inputHint != null) {
                inputContainer?.visibility = View.VISIBLE
                inputLabel?.text = inputLabelText ?: inputHint ?: ""
                inputField?.hint = inputHint ?: ""
                inputField?.inputType = inputType
                // A null or empty filter array leaves the field's own filters in place.
                if (inputFilters?.isEmpty() == false) inputField?.filters = inputFilters
            }

        // обрабатываем чекбокс если он указан в текст
        if (checkBoxText != null) {
            // Without checkBoxText the checkbox keeps its layout visibility; isChecked reads its
            // state later.
            checkBox?.visibility = View.VISIBLE
            checkBox?.text = checkBoxText
            checkBox?.isChecked = checkBoxChecked
        }

        // просто добавляем кастомный view , если он есть
        if (customView != null && container != null) {
            // Added to the message container at full width; any layout params from an inflated
            // resource are replaced here.
            container.addView(customView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }

        // Both platform callbacks are forwarded to the Builder listeners, which receive the stored
        // dialog.
        dialog?.setOnDismissListener { di->
            onDismiss(di)
        }
        dialog?.setOnCancelListener { di->
            onCancel(di)
        }
        return this
    }


    /**
     * Asks the dialog to close before the callback runs; with dismissOnClick false the window
     * stays open and only the callback runs.
     */
    private fun onPositiveClick(view: View) {
        if (dismissOnClick) {
            dismiss()
        }
        positiveListener?.invoke()
    }

    private fun onNegativeClick(view: View) {
        if (dismissOnClick) {
            dismiss()
        }
        negativeListener?.invoke()
    }

    private fun onDismiss(di: DialogInterface) {
        dismissListener?.invoke(dialog!!)
    }

    private fun onCancel(di: DialogInterface?) {
        cancelListener?.invoke(dialog!!)
    }

    /**
     * Получает введённое значение
     */
    fun getInputText() = inputField?.text?.toString()

    /**
     * JvmName renames the accessors so they do not clash on the JVM with getInputText and
     * setInputText; assigning null writes an empty string.
     */
    var inputText: String?
        @JvmName("inputTextValue") get() = getInputText()
        @JvmName("setInputTextValue") set(value) = setInputText(value ?: "")

    fun isShowing(): Boolean = isVisible()

    fun updateTitle(@StringRes title: Int) = setTitle(title)

    fun updateMessage(message: CharSequence) = setMessage(message)

    /**
     * False when no checkbox view was found or before create.
     */
    val isChecked
        get() = checkBox?.isChecked ?: false

    /**
     * Does nothing when already showing or before create; any exception from showing is printed
     * and swallowed.
     */
    override fun show() {
        try {
            if (dialog?.isShowing == false) {
                dialog?.show()
                // при видимом поле ввода с задержкой показываем для него клавиатуру
                if (inputContainer?.visibility == View.VISIBLE) {
                    // Waits 500 ms after showing before asking showKeyboard to open the keyboard
                    // for the input field.
                    runDelayed(500L) {
                        inputField?.let { showKeyboard(it) }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * clear here shows the dialog, the same as show.
     */
    override fun clear() = show()

    /**
     * Any exception while reading the state counts as not visible.
     */
    override fun isVisible(): Boolean =
        try {
            dialog?.isShowing ?: false
        } catch (e: Exception) {
            false
        }

    /**
     * Exceptions from dismissing are ignored; before create this does nothing.
     */
    override fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: java.lang.Exception) {
            //ignored
        }
    }

    /**
     * Changes only the visibility of the progress view; the buttons stay as they are, see
     * setButtonEnabled.
     */
    fun setProgressVisible(flag: Boolean) {
        progressView?.visibility = if (flag) View.VISIBLE else View.GONE
    }


    /**
     * Simulates a tap, so the same dismissOnClick rule and callback apply as for a real click.
     */
    fun clickButton(button: ButtonType) {
        if (button == ButtonType.POSITIVE) {
            positiveButton?.performClick()
        }
        if (button == ButtonType.NEGATIVE) {
            negativeButton?.performClick()
        }
    }

    /**
     * Unlike create, this shows the text as given, not upper-cased; null or empty text hides the
     * button, and any other text shows it again.
     */
    fun setButtonText(button: ButtonType, text: String?) {
        if (button == ButtonType.POSITIVE) {
            if (text.isNullOrEmpty()) {
                positiveButton?.visibility = View.GONE
            } else {
                positiveButton?.set_text(text)
                positiveButton?.visibility = View.VISIBLE
            }
        }
        if (button == ButtonType.NEGATIVE) {
            if (text.isNullOrEmpty()) {
                negativeButton?.visibility = View.GONE
            } else {
                negativeButton?.set_text(text)
                negativeButton?.visibility = View.VISIBLE
            }
        }
    }

    fun setButtonEnabled(flag: Boolean, button: ButtonType) {
        if (button == ButtonType.POSITIVE) {
            positiveButton?.isEnabled = flag
        }
        if (button == ButtonType.NEGATIVE) {
            negativeButton?.isEnabled = flag
        }
    }

    fun setInputText(text: String) {
        inputField?.setText(text)
    }

    /**
     * The resource version always shows the view; the CharSequence and String versions hide it for
     * empty text, for example setMessage("") hides the message.
     */
    fun setMessage(text: Int) {
        messageView?.visibility = View.VISIBLE
        messageView?.setText(text)
    }

    fun setMessage(text: CharSequence) {
        messageView?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        messageView?.text = text
    }

    fun setMessage(text: String) {
        messageView?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        messageView?.text = text
    }

    /**
     * Both setTitle versions always make the title visible, even for an empty string.
     */
    fun setTitle(title: Int) {
        titleView?.visibility = View.VISIBLE
        titleView?.setText(title)
    }

    fun setTitle(title: String) {
        titleView?.visibility = View.VISIBLE
        titleView?.text = title
    }

    /**
     * An inner class, so each setter writes into the enclosing ConfirmDialog and returns the
     * Builder for chaining; one Builder configures only the dialog that made it.
     */
    inner class Builder {

        /**
         * Устанавливает checkbox
         * @param text Int
         * @return Builder
         */
        fun setCheckBox(@StringRes text: Int, isChecked: Boolean = false): Builder {
            // The string is resolved now from the context, not in create.
            checkBoxText = context.getString(text)
            this@ConfirmDialog.checkBoxChecked = isChecked
            return this
        }


        /**
         * Устанавливает параметры для установки ввода строки
         * @param label String
         * @param hint String?
         * @param inputType Int
         * @param inputFilters Array<InputFilter>?
         * @return Builder
         */
        fun setInput(label: String, hint: String? = null, inputType: Int = InputType.TYPE_CLASS_TEXT, inputFilters: Array<InputFilter>? = null): Builder {
            // Only stored here; create shows the input block because the label is not null.
            this@ConfirmDialog.inputLabelText = label
            this@ConfirmDialog.inputHint = hint
            this@ConfirmDialog.inputType = inputType
            this@ConfirmDialog.inputFilters = inputFilters
            return this
        }

        /**
         * Устанавливает параметры для установки ввода строки
         * @param label Int
         * @param hint Int
         * @param inputType Int
         * @return Builder
         */
        fun setInput(@StringRes label: Int, @StringRes hint: Int = 0, inputType: Int = InputType.TYPE_CLASS_TEXT): Builder {
            // A hint of 0 means no hint, so setInput(label) gives the field an empty hint; this
            // version passes no input filters.
            return setInput(context.getString(label), if (hint != 0) context.getString(hint) else null, inputType = inputType)

        }


        /**
         * Устанавливает кастомный элемент диалога
         * @param view  View
         * @return Builder
         */
        fun setCustomView(view: View): Builder {
            customView = view
            return this
        }

        /**
         * Устанавливает кастомный элемент диалога
         * @param res  Int
         * @return Builder
         */
        fun setCustomView(@LayoutRes res: Int): Builder {
            // Inflated without a parent, so create supplies the layout params when it adds the
            // view.
            customView = LayoutInflater.from(context).inflate(res, null, false)
            return this
        }
        /**
         * Устанавливает сообщение
         * @param message CharSequence
         */
        fun setMessage(message: CharSequence): Builder {
            this@ConfirmDialog.message = message
            return this
        }
        /**
         * Устанавливает сообщение
         * @param message String
         */
        fun setMessage(message: String): Builder {
            this@ConfirmDialog.message = message
            return this
        }
        /**
         * Устанавливает сообщение
         * @param message Int?
         */
        fun setMessage(@StringRes message: Int?): Builder {
            // A null resource leaves any earlier message unchanged.
            if (message != null) return setMessage(context.getString(message))
            return this
        }

        /**
         * Устанавливает кнопку "положительного" ответа, как правило "принять"
         * @return Builder
         */
        fun setPositiveButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null): Builder {
            // A null resource changes nothing, while the String version with null clears both the
            // text and the callback.
            if (text != null) {
                return setPositiveButton(context.getString(text), onClickListener)
            }
            return this
        }
        /**
         * Устанавливает кнопку "положительного" ответа, как правило "принять"
         * @return Builder
         */
        fun setPositiveButton(text: String?, onClickListener: (() -> Unit)? = null): Builder {
            positiveText = text
            positiveListener = onClickListener
            return this
        }

        /**
         * Устанавливает кнопку "отрицательного" ответа
         * @return Builder
         */
        fun setNegativeButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null): Builder {
            // The same null rule as for the positive button.
            if (text != null) {
                return setNegativeButton(context.getString(text), onClickListener)
            }
            return this
        }
        /**
         * Устанавливает кнопку "отрицательного" ответа
         * @return Builder
         */
        fun setNegativeButton(text: String?, onClickListener: (() -> Unit)? = null): Builder {
            negativeText = text
            negativeListener = onClickListener
            return this
        }

        fun setCancelListener(onCancelListener: ((Dialog)->Unit)?): Builder {
            this@ConfirmDialog.cancelListener = onCancelListener
            return this
        }

        fun setDismissListener(onDismissListener: ((Dialog)->Unit)?): Builder {
            this@ConfirmDialog.dismissListener = onDismissListener
            return this
        }

        /**
         * Устанавливает заголовок диалога
         */
        fun setTitle(@StringRes title: Int?): Builder {
            // Null leaves the title as it was.
            if (title != null) {
                return setTitle(context.getString(title))
            }
            return this
        }

        /**
         * Устанавливает заголовок диалога
         */
        fun setTitle(title: String?): Builder {
            this@ConfirmDialog.title = title
            return this
        }

        /**
         * Отключает автоматическое добавление кнопки, которая просто закрывает сообщение
         * @param flag Boolean
         * @return Builder
         */
        fun setSuppressDefault(flag: Boolean): Builder {
            // Matters only when neither button text is set by the time create runs.
            this@ConfirmDialog.suppressDefault = flag
            return this
        }

        /**
         * Устанавливает параметр "можно отменить"
         * @param flag Boolean
         * @return Builder
         */
        fun setCancelable(flag: Boolean): Builder {
            // Also blocks cancel on touch outside, whatever cancelableOnTouchOutside says.
            this@ConfirmDialog.cancelable = flag
            return this
        }

        /**
         * В случае false нажатие на кнопки не приводит к закрытию окна.
         * @param close Boolean
         * @return Builder
         */
        fun setDismissOnClick(close: Boolean): Builder {
            this@ConfirmDialog.dismissOnClick = close
            return this
        }

        /**
         * Returns null for a finishing Activity, see create; it must run before show.
         */
        fun build(): ConfirmDialog? {
            return create()
        }

        // The same settings under the names other screens call them by.
        fun title(@StringRes title: Int?) = setTitle(title)
        fun titleText(title: String?) = setTitle(title)
        fun message(@StringRes message: Int?) = setMessage(message)
        fun messageText(message: CharSequence) = setMessage(message)
        fun setMessageText(message: CharSequence) = setMessage(message)
        fun view(@LayoutRes res: Int) = setCustomView(res)
        fun setLayoutRes(@LayoutRes res: Int) = setCustomView(res)
        fun cancelable(flag: Boolean) = setCancelable(flag)
        fun positiveButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setPositiveButton(text, onClickListener)
        fun okButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setPositiveButton(text, onClickListener)
        fun setOkButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setPositiveButton(text, onClickListener)
        /**
         * Despite the name, this sets the positive button; the layout has no third button.
         */
        fun setNeutralButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setPositiveButton(text, onClickListener)
        fun setButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setPositiveButton(text, onClickListener)
        fun setPositiveAction(text: String?, onClickListener: (() -> Unit)? = null) = setPositiveButton(text, onClickListener)
        fun negativeButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setNegativeButton(text, onClickListener)
        fun cancelButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setNegativeButton(text, onClickListener)
        fun setCancelButton(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setNegativeButton(text, onClickListener)
        /**
         * Takes the button text as well, like setNegativeButton.
         */
        fun setNegativeListener(@StringRes text: Int?, onClickListener: (() -> Unit)? = null) = setNegativeButton(text, onClickListener)
        fun setNegativeAction(text: String?, onClickListener: (() -> Unit)? = null) = setNegativeButton(text, onClickListener)
        /**
         * Wraps the callback, which ignores the dialog argument, and replaces any listener from
         * setDismissListener.
         */
        fun setOnCloseListener(onClose: () -> Unit) = setDismissListener { onClose() }
        fun input(@StringRes label: Int, @StringRes hint: Int = 0, inputType: Int = InputType.TYPE_CLASS_TEXT) = setInput(label, hint, inputType)

        /**
         * Takes effect only while cancelable stays true.
         */
        fun cancelableOnTouchOutside(flag: Boolean): Builder {
            this@ConfirmDialog.canceledOnTouchOutside = flag
            return this
        }
    }

}
