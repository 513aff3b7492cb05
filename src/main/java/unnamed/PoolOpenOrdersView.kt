/*
 * Moxy view contract for the open orders pool: the order list, details, filter badge, progress,
 * map bounds and dialogs.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

interface PoolOpenOrdersView : MvpView {
    @AddToEndSingle
    fun showOrders(orders: List<OrderModel>)

    @Skip
    fun showOrderDetails(order: OrderModel)

    @Skip
    fun showEmptyState()

    /**
     * Badge show and hide share one tag, so a reattached view gets only the later of the two.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BtnFilterTariffsBadge")
    fun showTariffFilterBadge()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BtnFilterTariffsBadge")
    fun hideTariffFilterBadge()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolOpenOrdersView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolOpenOrdersView_progress")
    fun hideProgress()

    @AddToEndSingle
    fun showBounds(bound: List<GeoPoint>)

    /**
     * Skip: the filter and error dialogs open only on a view attached at that moment and are not
     * replayed.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showTariffFilter()

    @StateStrategyType(SkipStrategy::class)
    fun showErrorLoadingDialog()

    @StateStrategyType(SkipStrategy::class)
    fun showSelectedTariffs(selectedTariffIds: Set<Int>)
}
