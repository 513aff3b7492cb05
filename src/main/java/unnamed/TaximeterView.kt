/*
 * Moxy view contract for the taximeter screen. The presenter calls these commands, and each
 * annotated strategy decides whether the command is stored in the view state and replayed when the
 * view reattaches.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface TaximeterView: MvpView {
    /**
     * AddToEndSingle keeps only the latest tariff call in the stored state, so a reattached view
     * receives just that one call.
     */
    @AddToEndSingle
    fun showTariff(tariff: TaxiTariff?, priceDiscMult: Double)

    /**
     * SkipStrategy commands are not stored; they reach a view that is attached at that moment and
     * are otherwise lost.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showData(data: TripCostSummary)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorInfo?)

    /**
     * Show and hide share one tag, so each replaces the other in the state and only the last call
     * of the pair is replayed. The same holds for the other tagged pairs below.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_gps_disabled_error")
    fun showGpsDisabledError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_gps_disabled_error")
    fun hideGpsDisabledError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_waiting_progress")
    fun showWaitingProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_waiting_progress")
    fun hideWaitingProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_fullscreen_progress")
    fun showFullscreenProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_fullscreen_progress")
    fun hideFullscreenProgress()

    @AddToEndSingle
    fun showTripTotals(timeSeconds: Long, waitingSeconds: Long, distanceKm: Double, waitingPrice: Int, totalPrice: Int)

    @AddToEndSingle
    fun close()

    @StateStrategyType(value = SkipStrategy::class)
    fun setStatus(status: Int, data: TripCostSummary)

    @StateStrategyType(value = SkipStrategy::class)
    fun setOrderCompletedAndPaidCheckBox(addOrderCompletedAndPaidCheckBox: Boolean)

    @StateStrategyType(value = SkipStrategy::class)
    fun hideOrderForm()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setRunning(enabled: Boolean)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_order_button")
    fun hideOrderButton()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "TaximeterView_order_button")
    fun showOrderButton()

}
