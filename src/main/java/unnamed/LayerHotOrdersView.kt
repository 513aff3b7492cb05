/*
 * Declares the calls a presenter makes on the hot orders map layer view. Through
 * @StateStrategyType, it also sets how a Moxy view state keeps each call for replay to a view that
 * attaches later. Methods that share a tag form show and hide pairs, and only the latest call of
 * each pair is kept. Skip methods reach only the views attached at the time.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import unnamed.OrdersPoolLoader.IlsDisableReason

/**
 * The hot (ILS) orders layer: the orders as markers, the tariff filter, the loading progress and
 * error dialog, and why the layer is off.
 */
interface LayerHotOrdersView : MvpView {
    /**
     * This is paired by tag with hideProgress, so a call to either one replaces the other in the
     * queue.
     */
    @StateStrategyType(tag = "LayerHotOrdersView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    @StateStrategyType(tag = "LayerHotOrdersView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showErrorLoadingDialog()

    @StateStrategyType(SkipStrategy::class)
    fun hideErrorLoadingDialog()

    /**
     * Each later call replaces this one, so a reattached view gets only the last orders list.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showOrders(orders: List<OrderModel>)

    /** The markers of the last orders go; not replayed. */
    @StateStrategyType(SkipStrategy::class)
    fun clearOrders()

    @StateStrategyType(SkipStrategy::class)
    fun showOrderDetails(order: OrderModel)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun moveCameraToBound(bounds: List<GeoPoint>)

    @StateStrategyType(SkipStrategy::class)
    fun showTariffsFilter(tariffIds: Set<Int>)

    /**
     * This shares a tag with hideIlsOrdersDisabledError, so a replay shows the reason only if this
     * was the later of the two calls.
     */
    @StateStrategyType(tag = "LayerHotOrdersView_ils_orders_disabled_error", value = AddToEndSingleTagStrategy::class)
    fun showIlsOrdersDisabledError(error: IlsDisableReason)

    @StateStrategyType(tag = "LayerHotOrdersView_ils_orders_disabled_error", value = AddToEndSingleTagStrategy::class)
    fun hideIlsOrdersDisabledError()

    /**
     * updateFilterTypeIds and resetFilterTypes share this tag, and the last of them is the one
     * replayed.
     */
    @StateStrategyType(tag = "LayerHotOrdersView_filter_typeauto_name", value = AddToEndSingleTagStrategy::class)
    fun updateFilterTypeIds(filterTypeIds: Set<Int>)

    @StateStrategyType(tag = "LayerHotOrdersView_filter_typeauto_name", value = AddToEndSingleTagStrategy::class)
    fun resetFilterTypes()

    @StateStrategyType(tag = "LayerHotOrdersView_filter_typeauto_filter_button", value = AddToEndSingleTagStrategy::class)
    fun showFilterButton()

    @StateStrategyType(tag = "LayerHotOrdersView_filter_typeauto_filter_button", value = AddToEndSingleTagStrategy::class)
    fun hideFilterButton()

    @StateStrategyType(SkipStrategy::class)
    fun showOpenShiftDialog()
}
