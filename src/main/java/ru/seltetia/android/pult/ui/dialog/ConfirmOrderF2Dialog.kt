/*
 * An activity that shows one order waiting for confirmation, with an accept button and a cancel
 * button. Order drawing is handed to an OrderDetailsPresenter, which gets every lifecycle callback
 * forwarded from this activity. The injected presenter reads the launching intent, both on
 * creation and on any new intent, and calls back through the ConfirmOrderView methods to update
 * the countdown, the progress state and errors. Cancel and back both go through a cached exit
 * dialog before the presenter closes the window. A shared companion flag is set between onStart
 * and onStop so other code can ask isShown().
 */
package ru.seltetia.android.pult.ui.dialog

import android.content.Intent
import android.os.Bundle
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.ConfirmOrderF2Presenter
import unnamed.Analytics
import unnamed.ApiError
import unnamed.ConfirmDialog
import unnamed.ConfirmOrderF2Binding
import unnamed.ConfirmOrderView
import unnamed.LocalizedActivity2
import unnamed.OrderDetailsPresenter
import unnamed.OrderToConfirmModel
import unnamed.ToastHelper
import unnamed.WorkStatusManager
import unnamed.logDebug

class ConfirmOrderF2Dialog : LocalizedActivity2(), ConfirmOrderView {
    @InjectPresenter
    lateinit var presenter: ConfirmOrderF2Presenter
    private lateinit var binding: ConfirmOrderF2Binding
    /**
     * Built in onCreate around the viewDataParent container; showOrder binds orders through it,
     * and it receives onStart, onResume, onPause, onStop and onDestroy from the matching callbacks
     * below.
     */
    private lateinit var drawUtils: OrderDetailsPresenter

    /**
     * Created on first use and then reused, so repeated back or cancel presses work on one dialog;
     * onDestroy dismisses it.
     */
    private var exitDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug(TAG, "onCreate")
        binding = ConfirmOrderF2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter.loadIntent(intent)
        binding.acceptButton.setOnClickListener { presenter.retryConfirm() }
        binding.cancelButton.setOnClickListener { showExitDialog() }
        drawUtils = OrderDetailsPresenter(binding.viewDataParent)
        drawUtils.onCreate(savedInstanceState)
    }

    /**
     * Only the positive button has an action, which hands the close decision to
     * presenter.closeByUser().
     */
    fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = ConfirmDialog.builder(this)
                .setTitle(getString(R.string.confirm_order_dialog_confirm_title))
                .setMessage(getString(R.string.confirm_order_exit_message))
                .setNegativeButton(getString(R.string.global_reject))
                .setPositiveButton(getString(R.string.global_yes)) { presenter.closeByUser() }
                .build()
        }
        exitDialog?.clear()
    }

    /**
     * A later intent sent to this instance is loaded into the presenter again, replacing what
     * onCreate loaded.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        presenter.loadIntent(intent)
    }

    override fun onUserLeaveHint() {
        WorkStatusManager.LogBuffer.appendF2Log("Нажал кнопку \"Домой\"")
        super.onUserLeaveHint()
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug(TAG, "onDestroy")
        exitDialog?.dismiss()
        drawUtils.onDestroy()
    }

    /**
     * super is not called, so back never finishes the activity directly; it only opens the exit
     * dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onResume() {
        super.onResume()
        WorkStatusManager.LogBuffer.appendF2Log("Окно запущено")
        logDebug(TAG, "Resume")
        Analytics.instance.trackActivityScreen(this, "ConfirmOrderF2Dialog")
        drawUtils.onResume()
    }

    override fun onPause() {
        super.onPause()
        drawUtils.onPause()
    }

    override fun onStart() {
        super.onStart()
        // A companion flag that all instances share: true from onStart until onStop.
        started = true
        drawUtils.onStart()
    }

    override fun onStop() {
        super.onStop()
        started = false
        drawUtils.onStop()
    }

    override fun showOrder(order: OrderToConfirmModel) {
        drawUtils.bindOrder(order)
    }

    /**
     * The seconds value fills the action_accept_with_timer string, so sec = 5 puts 5 into the
     * accept button label.
     */
    override fun showTimer(sec: Int) {
        binding.acceptButton.set_text(
            getString(R.string.action_accept_with_timer, sec)
        )
    }

    override fun showProgress() {
        binding.acceptButton.setLoading(true)
    }

    override fun hideProgress() {
        binding.acceptButton.setLoading(false)
    }

    /**
     * A null error skips the toast and only finishes.
     */
    override fun closeWithError(error: ApiError?) {
        error?.let { showErrorOnce(it) }
        finish()
    }

    /**
     * Unlike closeWithError, the activity stays open until the user dismisses this dialog, and
     * only then finishes.
     */
    override fun showErrorMessage(error: ApiError) {
        ConfirmDialog.builder(this)
            .setTitle(getString(R.string.placeorder_dialog_error_title))
            .setMessage(error.message)
            .setNegativeButton(getString(R.string.global_close))
            .setDismissListener { finish() }
            .build()
            ?.clear()
    }

    override fun showPaymentDone() {
        ToastHelper.showMessageRes(this, R.string.global_payment_done)
    }

    override fun showErrorOnce(error: ApiError) {
        ToastHelper.showError(this, error)
    }

    companion object {
        private const val TAG = "ConfirmOrderF2"

        var started = false
        fun isShown(): Boolean {
            return started
        }
    }
}
