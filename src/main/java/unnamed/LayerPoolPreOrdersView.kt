/*
 * Declares the calls a presenter makes on the pre-order map layer and how Moxy keeps each one for
 * a view that attaches later.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/** The pre-order layer of the map: the pool's orders as markers, why none are shown, the filter. */
interface LayerPoolPreOrdersView : MvpView {
    /**
     * Same tag: only the latest of showProgress and hideProgress is kept, so a reattached view
     * gets just the current progress state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolPreOrdersView_progress") fun showProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolPreOrdersView_progress") fun hideProgress()
    /**
     * clearOrders and showOrders share a tag, so a clear drops the stored order list and a new
     * list replaces an earlier clear.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolPreOrdersView_orders") fun clearOrders()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolPreOrdersView_orders") fun showOrders(orders: List<OrderModel>, withZoomBound: Boolean)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolPreOrdersView_status") fun showBlockReason(why: OrdersPoolLoader2.BlockReason)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerPoolPreOrdersView_status") fun hideStatus()
    /**
     * Not stored: bounds, filter and details reach only the views attached at the moment of the
     * call.
     */
    @Skip fun showBounds(bound: List<GeoPoint>)
    @Skip fun showFilter(filter: PreOrdersFilter)
    @Skip fun showOrderDetails(order: OrderModel)
}
