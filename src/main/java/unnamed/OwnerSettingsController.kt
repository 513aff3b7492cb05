/*
 * Edits two owner settings in AppSettings through a non-cancelable confirm dialog: IS_OUR_PHONE,
 * stored as 0 or 1 from a checkbox, and WORK_CITY, text defaulting to "spb". show builds the
 * dialog only once, finds its two views, and then reloads the stored values into them on each
 * call. OK saves both and restarts the app; Cancel only dismisses.
 */
package unnamed

import android.content.Context
import android.widget.CheckBox
import android.widget.EditText
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp

class OwnerSettingsController(context: Context) {
    private var checkBox: CheckBox? = null
    private val context: Context
    private var dialog: ConfirmDialog? = null
    private var cityEdit: EditText? = null

    init {
        this.context = context
    }

    fun loadSettings() {
        if (this.checkBox != null) {
            this.checkBox!!.setChecked(AppSettings.instance.getInt("IS_OUR_PHONE", 0) == 1)
        }
        if (this.cityEdit != null) {
            this.cityEdit!!.setText(AppSettings.instance.getString("WORK_CITY", "spb")!!)
        }
    }

    private fun saveSettings() {
        val settings: AppSettings = AppSettings.instance
        // A missing checkbox saves 0, and a missing city field saves "spb".
        settings.putInt("IS_OUR_PHONE", if (this.checkBox != null && this.checkBox!!.isChecked()) 1 else 0)
        settings.putString("WORK_CITY", this.cityEdit?.getText()?.toString() ?: "spb")
        PultApp.Companion.restartApp(this.context)
    }

    fun show() {
        Analytics.instance.trackScreen(this.context, "OwnerSettingsDialog")
        if (this.dialog == null) {
            this.dialog = ConfirmDialog.Companion.builder(this.context)
                .titleText("Настройки")
                .view(R.layout.owner_settings_dialog)
                .positiveButton(R.string.button_ok) { saveSettings() }
                .negativeButton(R.string.cancel) { dismissDialog() }
                .cancelable(false)
                .build()
            // The views are looked up once, right after building. If they are not found they stay
            // null, and loadSettings and saveSettings skip them.
            this.checkBox = this.dialog?.dialog?.findViewById<CheckBox>(R.id.cb_our_phone)
            this.cityEdit = this.dialog?.dialog?.findViewById<EditText>(R.id.ed_work_city)
        }
        loadSettings()
        this.dialog?.clear()
    }

    fun dismissDialog() {
        // Any exception thrown while dismissing is swallowed, so this call never fails for
        // callers.
        try {
            if (this.dialog != null) {
                this.dialog!!.dismiss()
            }
        } catch (exc: Exception) {
        }
    }
}
