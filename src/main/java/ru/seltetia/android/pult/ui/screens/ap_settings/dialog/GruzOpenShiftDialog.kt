/*
 * Runs the open-shift screen as an activity that sends user input to GruzOpenShiftPresenter and
 * lets the presenter drive the widgets back through DriverStatusView. The help checkbox, loader
 * checkbox and count spinner report changes through updateAvailable, updateChecked and
 * updatePosition, and the confirm button asks for showState. The presenter then answers with
 * showDriverState, which builds one ConfirmDialog and reuses it, and the dialog's "yes" button
 * calls submit. The binding is assigned in onCreate, so any view method called before that throws
 * UninitializedPropertyAccessException.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.dialog

import unnamed.ErrorCodes

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton

import moxy.presenter.InjectPresenter

import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.GruzOpenShiftPresenter
import ru.seltetia.android.pult.ui.screens.ap_settings.gruz.APSettGruzFragment

import unnamed.ConfirmDialog
import unnamed.DriverStatusView
import unnamed.GruzOpenShiftBinding
import unnamed.LocalizedActivity2
import unnamed.ApiErrors
import unnamed.StringSpinnerAdapter
import unnamed.ToastHelper

public class GruzOpenShiftDialog : LocalizedActivity2(), DriverStatusView {
    @InjectPresenter
    lateinit var presenter : GruzOpenShiftPresenter
    lateinit var binding : GruzOpenShiftBinding
    var confirmDialog : ConfirmDialog? = null

    private fun onDriverHelpToggled(loaderSwitch: CompoundButton?, checked: Boolean) {
        presenter.updateAvailable(checked)
    }

    private fun onLoaderToggled(loaderSwitch: CompoundButton?, checked: Boolean) {
        presenter.updateChecked(checked)
    }

    private fun onConfirmClicked(confirmButton: View?) {
        presenter.showState()
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GruzOpenShiftBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adapter = StringSpinnerAdapter(this)
        val numberList = ArrayList<String>()
        // The range 0..n includes n, so a loadersCount() of 3 gives the choices "0", "1", "2" and
        // "3". The spinner position then equals the number it shows.
        for (i in 0..APSettGruzFragment.loadersCount()){
            numberList.add(i.toString())
        }
        adapter.setData(numberList)
        binding.spinner.adapter = adapter
        binding.driverHelpCheck.setOnCheckedChangeListener(this::onDriverHelpToggled)
        // This is set after the listener is attached, so the presenter gets updateAvailable(true)
        // at once, unless the layout already checks the box.
        binding.driverHelpCheck.isChecked = true
        binding.loaderCheck.setOnCheckedChangeListener(this::onLoaderToggled)

        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is sent as is; because of how the list was built, it is also the
                // chosen count.
                presenter.updatePosition(position)
            }

            // No update is sent when the selection is cleared.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.confirmButton.setOnClickListener(this::onConfirmClicked)
    }

    override public fun onDestroy() {
        super.onDestroy()
        // Dismisses the reused dialog so it does not outlive the activity.
        confirmDialog?.dismiss()
    }
    override fun setChecked(checked: Boolean) {
        // A change here fires onLoaderToggled, so updateChecked is called back with the same
        // value.
        binding.loaderCheck.isChecked = checked
    }

    override fun scrollToPosition(pos: Int) {
        binding.spinner.setSelection(pos)
    }

    override fun setAvailable(available: Boolean) {
        // A change fires onDriverHelpToggled, which calls updateAvailable with the new value.
        binding.driverHelpCheck.isChecked = available
    }

    override fun showDriverState(loader: Boolean, available: Boolean, count: Int) {
        // Example: with available true, loader false and count 2, the message is msg_available, a
        // newline, and then msg_selected_status_prv formatted with 2. When available is false, no
        // newline is added.
        var message = ""
        if (available) {
            message += getString(R.string.msg_available)
        }
        if (message.isNotEmpty()) {
            message += "\n"
        }
        message += if (loader) {
            getString(R.string.msg_selected_status_loader, count)
        } else {
            getString(R.string.msg_selected_status_prv, count)
        }
        // The dialog is built on the first call only; later calls just replace its message.
        val safeDialog = confirmDialog
        if (safeDialog == null) {
            val safeDialog2 = ConfirmDialog.builder(this)
                .setTitle(R.string.open_shift)
                .setMessage(message)
                .setNegativeButton(R.string.no)
                .setPositiveButton(R.string.yes) {
                    // Only "yes" reports back to the presenter. "No" has no handler here.
                    presenter.submit()
                }.build()
            confirmDialog = safeDialog2
        } else {
            safeDialog.setMessage(message)
        }
        confirmDialog?.clear()
    }

    override fun close() {
        finish()
    }

    override fun showProgress() {
        // The confirm button is inactive while the presenter works, and hideProgress makes it
        // active again.
        binding.confirmButton.setActive(false)
    }

    override fun hideProgress() {
        binding.confirmButton.setActive(true)
    }

    override fun showMessage(message: String) {
        ToastHelper.showMessage(this, message)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }


}
