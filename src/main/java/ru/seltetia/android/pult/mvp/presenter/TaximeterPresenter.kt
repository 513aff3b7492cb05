/*
 * Drives a taximeter screen: it asks TaximeterHelper for the trip total, optionally sends a
 * payment status to close the order, and mirrors running state, tariff and live totals into the
 * view. Totals and tariff callbacks are received between onAttachOrder and unsubscribeOrder, and
 * waiting callbacks between the first view attach and onDestroy. orderSelectionType starts as the
 * selection-order code and changes only through readIntent, and it is sent with both the status
 * update and the payment status.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.ErrorCodes

import android.content.Intent
import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import unnamed.ApiErrors
import unnamed.AppSettings
import unnamed.FeatureFlags
import unnamed.DriverStatus
import unnamed.PaidWaitingHelper
import unnamed.PultSettings
import unnamed.DistrictTariff
import unnamed.TaximeterHelper
import unnamed.TripCostSummary
import unnamed.TaximeterView

@InjectViewState
class TaximeterPresenter : MvpPresenter<TaximeterView>(), TaximeterHelper.TotalsListener, PaidWaitingHelper.WaitingListener {

    /**
     * Totals and tariff callbacks are re-posted through this main-looper handler, so view calls
     * run on the main thread whatever thread the listener fires on.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Read once at construction; it picks between hiding and showing the order button and between
     * showing the paid checkbox and hiding the order form.
     */
    private val closeOrderSkipCheck = FeatureFlags.isEnabled(FeatureFlags.Feature.TAXIMETER_CLOSE_ORDER_SKIP_CHECK)
    private var orderSelectionType = DriverStatus.SELECTION_ORDER.code
    /**
     * When true, onCloseConfirmed forwards the user's completed-and-paid checkbox; when false the
     * confirmation is always sent as true.
     */
    private val completedAndPaidRequired = PultSettings.OptionSettings.getOptions().isZakrPopupEnabled()

    /**
     * With the default arguments it only fetches the total and passes it to setStatus. A close is
     * attempted only when asked for and when the total stays within the trip limit; otherwise it
     * falls back to setStatus.
     */
    fun calculateAndClose(closeOrderAfterCalculate: Boolean = false, isCompletedAndPaidConfirmed: Boolean = true) {
        viewState.showFullscreenProgress()
        TaximeterHelper.requestTotal(
                { closeData: TripCostSummary ->
                    val limitExceed = closeData.tripLimitSum > 0 && closeData.totalCost > closeData.tripLimitSum
                    if (closeOrderAfterCalculate && !limitExceed) {
                        // The order's operPay decides whether operator pay counts, but the
                        // summary's operPay supplies the amount.
                        val operPay: Int = if (closeData.order.operPay > 0) {
                            closeData.operPay
                        } else {
                            0
                        }
                        var driverPrice = closeData.order.driverPrice
                        // Driver price is clamped to the range [0, total cost minus operator pay]
                        if (driverPrice < 0) {
                            closeData.order.driverPrice = 0
                            driverPrice = 0
                        } else if (driverPrice > closeData.totalCost - operPay) {
                            driverPrice = closeData.totalCost - operPay
                            closeData.order.driverPrice = driverPrice
                        }

                        val paymentB = closeData.order.paymentTypeSecond
                        val upV = closeData.order.updateVersion

                        TaximeterHelper.sendPaymentStatus(orderSelectionType, paymentB, driverPrice, upV, isCompletedAndPaidConfirmed,
                                {
                                    viewState.hideFullscreenProgress()
                                    viewState.close()
                                    viewState.showData(closeData)
                                },
                                { apiError, _ ->
                                    viewState.hideFullscreenProgress()
                                    viewState.showError(apiError)
                                }
                        )
                    } else {
                        // This path also runs when a close was requested but the limit was
                        // exceeded.
                        viewState.setStatus(orderSelectionType, closeData)
                        viewState.hideFullscreenProgress()
                    }
                },
                { apiError: ErrorCodes.ErrorInfo ->
                    viewState.showError(apiError)
                    viewState.hideFullscreenProgress()
                }
        )
    }

    fun onCloseConfirmed(isCompletedAndPaidChecked: Boolean) {
        // Always requests a close; only the confirmation flag depends on the setting.
        calculateAndClose(true, if (completedAndPaidRequired) isCompletedAndPaidChecked else true)
    }

    fun onAttachOrder() {
        // The presenter subscribes before pushing the current running state and tariff, so the
        // view starts filled rather than waiting for the first callback.
        TaximeterHelper.CalculationListeners.add(this)
        updateCloseState()
        viewState.showTariff(TaximeterHelper.tariff, TaximeterHelper.routeCoefficient)
    }

    fun updateCloseButton() {
        if (closeOrderSkipCheck) {
            viewState.setOrderCompletedAndPaidCheckBox(completedAndPaidRequired)
        } else {
            viewState.hideOrderForm()
        }
    }

    fun calculate() {
        calculateAndClose()
    }

    fun requestCloseCheck() {
        viewState.showWaitingProgress()
        // Waiting progress is hidden whether or not the server check succeeds; a failure with no
        // error object shows the common error.
        TaximeterHelper.runWhenServerActive { success, error ->
            if (!success) {
                viewState.showError(error ?: ErrorCodes.ErrorInfo.commonError())
            }
            viewState.hideWaitingProgress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PaidWaitingHelper.removeListener(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (closeOrderSkipCheck) {
            viewState.hideOrderButton()
        } else {
            viewState.showOrderButton()
        }
        // The waiting listener is removed again in onDestroy.
        PaidWaitingHelper.addListener(this)
    }

    override fun onTotalsChanged(totalTimeSec: Long, totalWaitingSec: Long, totalDistanceKm: Double, priceWaiting: Int, totalPrice: Int) {
        handler.post { showTariffResult(totalTimeSec, totalWaitingSec, totalDistanceKm, priceWaiting, totalPrice) }
    }

    override fun onWaitingStopped(orderId: Long) {
        updateCloseState()
    }

    override fun onTariffChanged(tariff: DistrictTariff?) {
        handler.post { viewState.showTariff(tariff, TaximeterHelper.routeCoefficient) }
    }

    override fun onWaitingStarted(orderId: Long) {
        updateCloseState()
    }

    /**
     * Waiting cost updates are ignored here; live totals arrive through onTotalsChanged.
     */
    override fun onWaitingUpdated(orderId: Long, seconds: Long, cost: Int) {
    }

    override fun onRunningChanged(isRunning: Boolean) {
        // Stopping the meter closes the screen; a restart does nothing here.
        if (!isRunning) {
            viewState.close()
        }
    }

    fun unsubscribeOrder() {
        TaximeterHelper.CalculationListeners.remove(this)
    }

    fun readIntent(intent: Intent?) {
        if (intent != null) {
            // A missing extra resets to the selection-order code; a null intent keeps the previous
            // value.
            orderSelectionType = intent.getIntExtra(TaximeterActivity.SET_STATUS_EXTRA_KEY,
                    DriverStatus.SELECTION_ORDER.code)
        }
    }

    private fun showTariffResult(totalTimeSec: Long, totalWaitingSec: Long, totalDistanceKm: Double, waitingCost: Int, totalCost: Int) {
        viewState.showTripTotals(totalTimeSec, totalWaitingSec, totalDistanceKm, waitingCost, totalCost)
        // GPS state is re-checked on every totals update, so the warning follows GPS toggles while
        // the meter runs.
        if (!TaximeterHelper.isGpsEnabled) {
            viewState.showGpsDisabledError()
        } else {
            viewState.hideGpsDisabledError()
        }
    }

    fun updateCloseState() {
        // Closing is offered only while the meter runs and the server is active; this is refreshed
        // on attach and whenever waiting starts or stops.
        viewState.setRunning(TaximeterHelper.isRunning && TaximeterHelper.isServerActive)
    }
}
