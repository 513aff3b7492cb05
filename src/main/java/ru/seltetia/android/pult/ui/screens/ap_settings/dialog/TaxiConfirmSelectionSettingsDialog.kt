/*
 * Hosts a BaseApSettFragment in its container and sends confirm-button clicks to the fragment's
 * onAction. On create it hides the fragment's loading, passes confirmAndRun a callback that
 * finishes this activity, and shows loading again when the EXTRA_OPEN_SHIFT_BOOL extra is true.
 * The empty onBackPressed ignores back presses.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.dialog

import android.os.Bundle
import android.view.View

import ru.seltetia.android.pult.R

import unnamed.AnalyticsTracker
import unnamed.BaseApSettFragment
import unnamed.LocalizedActivity
import unnamed.TaxiConfirmBinding

public class TaxiConfirmSelectionSettingsDialog : LocalizedActivity() {
    lateinit var binding: TaxiConfirmBinding
    fun onConfirmClicked(fragment: BaseApSettFragment<*>?, confirmButton: View?) {
        fragment?.onAction()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TaxiConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // as? gives null when the container is empty or holds another type, and then every
        // fragment call in this class does nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? BaseApSettFragment<*>
        fragment?.hideLoading2()
        fragment?.confirmAndRun { finish() }

        if (intent.getBooleanExtra("EXTRA_OPEN_SHIFT_BOOL", false)) {
            fragment?.showLoading2()
        }

        binding.confirmButton.setOnClickListener {  onConfirmClicked(fragment, it) }
    }

    public override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackActivityScreen(this, "ConfirmSelectionSettingsDialog")
    }

    // Back navigation is disabled for this dialog
    public override fun onBackPressed() {
    }

    companion object
}
