/*
 * Shows an order waiting for confirmation, even over the lock screen, and passes the user's
 * accept, refuse and back actions to ConfirmOrderPresenter. The presenter drives the screen back
 * through the view callbacks: timer progress, the refuse warning, dialogs, toasts and closing.
 * Lifecycle events are forwarded to OrderDetailsPresenter, which draws the order into
 * binding.viewDataParent. A broadcast with the close action ends the screen like a payment error
 * with no error. The companion flag tells other code whether an instance is between onStart and
 * onStop.
 */
package ru.seltetia.android.pult.ui.activity

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.ConfirmOrderPresenter
import unnamed.ActivityConfirmOrderBinding
import unnamed.AnalyticsTracker
import unnamed.ApiError
import unnamed.WorkStatusManager
import unnamed.AppDialog
import unnamed.ConfirmOrderActivityView
import unnamed.Logger
import unnamed.OnFinishListener
import unnamed.OrderToConfirmModel
import unnamed.OrderDetailsPresenter
import unnamed.ReceiverRegistrar
import unnamed.ScreenUtils
import unnamed.ThemedActivity
import unnamed.ToastHelper
import java.util.Locale

class ConfirmOrderActivity : ThemedActivity(), ConfirmOrderActivityView {

    companion object {
        /**
         * Shared by all instances: each onStart sets it to true and each onStop sets it to false,
         * so the last call wins.
         */
        private var started: Boolean = false

        fun isShown(): Boolean {
            return started
        }
    }

    private inner class CloseReceiver : ReceiverRegistrar() {
        override fun onReceive2(context: Context, intent: Intent) {
            // This is the same action string registered in onCreate. Passing null closes the
            // screen without showing a toast.
            if (intent.action == "ru.seltetia.android.pult.action.CLOSE_CONFIRM_ORDER_WINDOW") {
                showPaymentError(null)
            }
        }
    }

    @InjectPresenter
    lateinit var presenter: ConfirmOrderPresenter

    // Identifies this activity instance in the log
    private val uiId: Int = System.identityHashCode(this)

    private lateinit var binding: ActivityConfirmOrderBinding
    private lateinit var drawUtils: OrderDetailsPresenter
    private val closeReceiver = CloseReceiver()

    // Posted from onResume with a short delay
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        ScreenUtils.takeScreenshot(this)
        // Returning true marks the message as handled. The message contents are never read, so
        // every delivered message takes one screenshot.
        true
    }

    /**
     * Closing the dialog finishes the activity. If build() returns null, no dialog is shown and
     * the screen stays open.
     */
    override fun showOrderError(error: ApiError) {
        AppDialog.newBuilder(this)
            .setTitle(getString(R.string.order_update_error_title))
            .setMessage(error.message)
            .setNegativeButton(getString(R.string.close))
            .setOnCloseListener {
                finish()
            }
            .build()
            ?.show()
    }

    override fun showError(error: ApiError) {
        ToastHelper.showError(this, error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logUi("onCreate")
        val version = Build.VERSION.SDK_INT
        val decorView = window.decorView
        // Stable, fullscreen layout lets the content extend under the status bar.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        // From API 27 the activity-level setters replace the deprecated window flags in the else
        // branch. requestDismissKeyguard asks the system to lift the keyguard, and the null
        // callback means the result is not observed.
        if (version >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)

            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // The binding must exist before the listeners are set and before OrderDetailsPresenter is
        // given binding.viewDataParent below.
        binding = ActivityConfirmOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.instance.trackActivityScreen(this, "ConfirmOrderActivity")
        presenter.handleIntent(intent)
        binding.confirmButton.setOnClickListener {
            presenter.onConfirmPressed()
        }
        // Locale.ROOT keeps the upper-casing the same on every device locale; hideProgress
        // restores the same text the same way.
        binding.confirmButton.setPrefixText(getString(R.string.action_accept).uppercase(Locale.ROOT))

        binding.refuseSlider.setOnFinishListener(object : OnFinishListener {
            override fun onFinish() {
                presenter.cancelByUser()
            }
        })
        presenter.setContext(this)
        // The receiver is registered for the whole life of the activity, including while it is
        // stopped, and is released only in onDestroy.
        closeReceiver.register(this, IntentFilter("ru.seltetia.android.pult.action.CLOSE_CONFIRM_ORDER_WINDOW"))
        drawUtils = OrderDetailsPresenter(binding.viewDataParent)
        drawUtils.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        logUi("onDestroy")
        closeReceiver.unregister(this)
        drawUtils.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When an existing instance receives a new intent, the presenter reads it again just as it
        // does in onCreate.
        presenter.handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        logUi("onPause")
        drawUtils.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Removing pending messages first keeps only one screenshot queued. Resuming twice within
        // 500 ms yields a single screenshot, 500 ms after the last resume.
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, 500)
        WorkStatusManager.LogBuffer.appendLog("Started")
        logUi("onResume")
        drawUtils.onResume()
    }

    override fun onStart() {
        super.onStart()
        started = true
        logUi("onStart")
        drawUtils.onStart()
    }

    override fun onStop() {
        super.onStop()
        started = false
        logUi("onStop")
        drawUtils.onStop()
    }

    // Brings the window back when the user leaves it
    override fun onUserLeaveHint() {
        WorkStatusManager.LogBuffer.appendLog("Close, home pressed")
        // Starting an activity with this activity's own intent puts the order screen in front
        // again after the user leaves, for example with Home.
        startActivity(intent)
        super.onUserLeaveHint()
    }

    /**
     * A null error closes the screen silently, as the close broadcast does. A non-null error first
     * shows a toast. The activity finishes in both cases.
     */
    override fun showPaymentError(error: ApiError?) {
        logUi("close")
        if (error != null) {
            showError(error)
        }
        finish()
    }

    override fun showEmptyState() {
        AppDialog.newBuilder(this)
            .setTitle(getString(R.string.activity_dialog_confirm_title))
            .setMessageText(getString(R.string.accept_order))
            .setPositiveAction(getString(R.string.action_accept)) {
                // The dialog's accept action calls confirmOrderAction, a different presenter entry
                // point from the onConfirmPressed call wired to the confirm button.
                presenter.confirmOrderAction()
            }
            .setNegativeButton(getString(R.string.activity_close_confirm_close_build))
            .build()
            ?.show()
    }

    override fun hideConfirmDialog() {
        // Builds an exit-confirmation dialog. The positive button only dismisses it, and only the
        // negative exit action reports onExitConfirmed.
        AppDialog.newBuilder(this)
            .setTitle(getString(R.string.activity_dialog_confirm_title))
            .setMessageText(getString(R.string.confirm_order_exit_message))
            .setPositiveButton(getString(R.string.activity_close_confirm_close_build))
            .setNegativeAction(getString(R.string.action_exit)) {
                presenter.onExitConfirmed()
            }
            .build()
            ?.show()
    }

    override fun showOrder(order: OrderToConfirmModel) {
        drawUtils.bindOrder(order)
    }

    override fun setMaxProgress(maxProgress: Int) {
        binding.confirmButton.setMaxProgress(maxProgress)
    }

    override fun showTimer(progress: Int, timerValue: Int) {
        // The progress value fills the button, and the timer value is shown as its label.
        binding.confirmButton.updateProgress(progress, timerValue.toString())
    }

    override fun showProgress() {
        binding.confirmButton.setText(getString(R.string.wait_dots))
    }

    override fun hideProgress() {
        binding.confirmButton.setText(
                getString(R.string.action_accept).uppercase(Locale.ROOT))
    }

    override fun enableConfirmButton() {
    }

    override fun disableConfirmButton() {
    }

    override fun showRefuseAmount(rateApCountWillLost: Int) {
        binding.refuseSlider.visibility = View.VISIBLE
        val refuseText = getString(R.string.action_refuse).uppercase(Locale.ROOT)

        // With a value of 3, the text is the refuse label, a newline, then the plural warning for
        // 3. With 0 or less, only the label appears.
        val builtText =
                if (rateApCountWillLost > 0)
                    refuseText + "\n" + resources.getQuantityString(R.plurals.warning_msecs_left,
                            rateApCountWillLost, rateApCountWillLost)
                else refuseText
        val textSpannable = SpannableString(builtText)
        // The bold span covers only the first refuseText.length characters, so the warning line
        // stays in regular weight.
        textSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, refuseText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.refuseSlider.setText(textSpannable)
    }

    override fun showRefuseSlider() {
        binding.refuseSlider.visibility = View.GONE
    }

    override fun showCongratulations() {
        ToastHelper.showMessageRes(this, R.string.order_complete)
    }

    override fun showMessage(text: Int) {
        ToastHelper.showMessageRes(this, text)
    }

    override fun resetOrder() {
        // Returns both controls to their starting positions: the button progress goes to zero and
        // the slider animates back.
        binding.confirmButton.setProgress(0)
        binding.refuseSlider.animateBack()
    }

    override fun showDescription(description: String) {
        binding.descriptionText.visibility = View.VISIBLE
        binding.descriptionText.text = description
    }

    override fun hideDescription() {
        binding.descriptionText.visibility = View.GONE
    }

    override fun onBackPressed() {
        // super is not called, so Back never finishes the activity by itself; what happens is left
        // entirely to the presenter.
        presenter.onBackPressed()
    }

    private fun logUi(text: String) {
        // uiId separates log lines from different instances when one is created before another is
        // destroyed.
        Logger.logDebug("ConfirmOrderL", "ui $uiId $text")
    }
}
