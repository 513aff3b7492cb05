/*
 * Wraps a ConfirmDialog that holds a masked phone field. On OK, the entered number is checked
 * before it is handed to onSave and the dialog closes. Cancel only closes the dialog.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import androidx.annotation.StringRes
import ru.seltetia.android.pult.ui.view.edittext.PhoneMaskTextInputEditText

class PhoneInputDialog(private val context: Context, @StringRes private val title: Int, @StringRes private val message: Int?, private val onSave: (String) -> Unit) {

    private val dialog = ConfirmDialog.builder(context).setTitle(title).setMessage(message).setCustomView(R.layout.dialog_input_phone)
        .setPositiveButton(R.string.button_ok) { submit() }.setNegativeButton(R.string.cancel) { dismiss() }.setCancelable(false).build()
    
    /**
     * Both lookups go through nullable chains. If the dialog or view is missing, setPhone,
     * selectTemplate, dismiss and show do nothing, while submit still saves an empty string.
     */
    private val phoneInput = dialog?.dialog?.findViewById<PhoneMaskTextInputEditText>(R.id.dlg_profile_phone)
    private val phoneWrapper = phoneInput?.let { PhoneMaskTextWatcher(it) }
    
    fun setPhone(phone: String) {
        phoneInput?.setText(phone)
    }
    
    fun selectTemplate(template: PhoneCountry) {
        phoneWrapper?.setTemplate(template)
    }
    
    fun submit() {
        val phone = phoneWrapper?.phone
        when {
            // Null or empty input saves an empty string and closes the dialog.
            phone.isNullOrEmpty() -> {
                onSave(phone.orEmpty())
                dismiss()
            }
            // A field holding only the template's country code counts as empty, so onSave receives
            // an empty string rather than the bare code.
            phone == phoneWrapper?.template?.code -> {
                onSave("")
                dismiss()
            }
            // An invalid number shows a toast and leaves the dialog open, so the user can correct
            // it.
            !PhoneNormalizer.isValidPhone(context, phone) -> ToastHelper.showMessageRes(context, R.string.err_phone_incorrect, ToastHelper.ToastDuration.SHORT)
            else -> {
                onSave(phone)
                dismiss()
            }
        }
    }
    
    fun dismiss() {
        dialog?.dismiss()
    }
    
    fun show() {
        dialog?.clear()
    }
}
