/*
 * Wraps a ConfirmDialog that asks for a numeric code, shows the session token, and reports a valid
 * entry through onConfirm. The dialog and its views are built once in init. submit validates the
 * text and sets an error on the input layout, and the text watcher clears that error on the next
 * edit. reset empties the field and clears the dialog at once, then brings the keyboard back after
 * a delay.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

class PasswordInputDialog(private val context: Context, private val onConfirm: Function1<Int, Unit>, val onCancel: Function0<Unit>) {
    private var input: EditText? = null
    private var inputLayout: TextInputLayout? = null
    private var confirmDialog: ConfirmDialog? = null

    init {
        val builder = ConfirmDialog.newBuilder(context)
        builder.setTitle(R.string.dlg_input_code_title)
        builder.setPositiveButton(R.string.buttonCancel) { onCancel.invoke() }
        builder.setNegativeButton(R.string.buttonOk) { submit() }
        builder.setCustomView(R.layout.driver_password_input_view)
        builder.setDismissOnClick(false)
        confirmDialog = builder.build()

        inputLayout = confirmDialog?.dialog?.findViewById<TextInputLayout>(R.id.passwordTextInputLayout)
        input = confirmDialog?.dialog?.findViewById<EditText>(R.id.passwordInputText)
        confirmDialog?.dialog?.findViewById<TextView>(R.id.session_id_view)?.text = SessionTokenProvider.getToken()
        input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the error set by submit.
                inputLayout?.error = null
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun dismiss() {
        try {
            confirmDialog?.dismiss()

        } catch (ignored: Exception) { }
    }

    fun setCancelable(flag: Boolean) {
        confirmDialog?.setProgressVisible(flag)
    }

    fun reset() {
        input?.setText("")
        // clear() below runs right away; only the keyboard call waits 1000 ms.
        runDelayed(1000L) {
            input?.showKeyboard()
        }
        confirmDialog?.clear()
    }

    private fun submit() {
        val pass = input?.text?.toString()
        // Missing or empty text gets the empty-field error, and onConfirm is not called.
        if (pass.isNullOrEmpty()) {
            inputLayout?.error = context.getString(R.string.error_empty_field)
            return
        }

        val value = pass.toIntOrNull()
        // Only a positive Int passes. "0", "-3", "abc" or a number beyond Int range all give the
        // invalid-password error.
        if ((value == null) || (value <= 0)) {
            inputLayout?.error = context.getString(R.string.error_invalid_password)
            return
        }

        onConfirm.invoke(value)
    }
}
