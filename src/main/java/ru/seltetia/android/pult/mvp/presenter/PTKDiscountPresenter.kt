/*
 * Shows a dynamic discount code for the current driver and keeps it fresh. The first view attach,
 * retry and each timer tick all run loadCode. loadCode cancels the timer, requests a new code and,
 * on success, shows it and restarts the periodic timer. An empty code, an exception while reading
 * the reply, or a request error instead switches the view to its failure state. onDestroy cancels
 * the timer so no refresh runs afterwards.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import unnamed.AccountManager
import unnamed.Api
import unnamed.ObservedRequestClient
import unnamed.PTKDiscountView
import unnamed.Scheduler
import unnamed.Logger

@InjectViewState
class PTKDiscountPresenter : MvpPresenter<PTKDiscountView>() {
    companion object {
        // 60 seconds
        private const val CODE_REFRESH_DELAY: Long = 60
    }

    /**
     * Read once, when the presenter is created.
     */
    private val deviceId = AccountManager.getDriverId()
    private val tag = "PTDiscountPresenter"
    /**
     * Created on the first successful load and reused after that.
     */
    private var timer: Scheduler? = null

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    fun retry() {
        loadCode()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCode()
    }

    private fun loadCode() {
        // The periodic refresh stays stopped during the request and restarts only after a
        // non-empty code arrives.
        cancelTimer()
        Logger.logDebug(tag, "start load code")
        viewState.setButtonEnabled(true)
        viewState.setLoadingVisible(false)
        ObservedRequestClient(
            JSONObject::class.java
        )
            .create(Api.FuelCardApi.buildDynamicCodeRequest(deviceId, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"))
            .setOnResponse { _, result ->
                viewState.setButtonEnabled(false)
                try {
                    Logger.logDebug(tag, "on load result: $result")
                    val ptkCode = result.optString("dynamic_code")
                    if (ptkCode.isNullOrEmpty()) {
                        Logger.logDebug(tag, "error code is null or empty")
                        viewState.setLoadingVisible(true)
                    } else {
                        showCode(ptkCode)
                        scheduleRefresh()
                    }
                } catch (e: Exception) {
                    Logger.logDebug(tag, "on load error ${e.localizedMessage}")
                    viewState.setLoadingVisible(true)
                }
            }
            .setOnError { obj ->
                viewState.setButtonEnabled(false)
                viewState.setLoadingVisible(true)
            }
            .runRequest()
    }

    private fun onTimerTick() {
        loadCode()
    }

    private fun scheduleRefresh() {
        if (timer == null) {
            timer = Scheduler()
        }

        // Passes CODE_REFRESH_DELAY, in seconds, for both timing arguments.
        timer?.start(Runnable { onTimerTick() }, CODE_REFRESH_DELAY, CODE_REFRESH_DELAY, TimeUnit.SECONDS)
    }

    private fun showCode(code: String?) {
        viewState.showCode(code)
    }

    private fun cancelTimer() {
        timer?.cancel()
    }
}
