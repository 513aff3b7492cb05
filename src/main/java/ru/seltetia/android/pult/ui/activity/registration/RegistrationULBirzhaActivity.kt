package ru.seltetia.android.pult.ui.activity.registration

import android.os.Bundle
import ru.seltetia.android.pult.R
import unnamed.BaseActivity
import unnamed.ConfirmDialog

/**
 * Registration of a legal entity (the UL-Birzha variant): there is no form in the app; the screen
 * tells how such a company is connected and closes.
 */
class RegistrationULBirzhaActivity : BaseActivity() {

    private var dialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.ul_birzha_title)
        dialog = ConfirmDialog.builder(this).title(R.string.ul_birzha_title).message(R.string.ul_birzha_text)
            .positiveButton(R.string.ok)
            .setDismissListener { finish() }
            .build()
        dialog?.show()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }
}
