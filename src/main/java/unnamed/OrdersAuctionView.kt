/*
 * Declares the commands sent to the auction orders view and how Moxy keeps each one for a view
 * that attaches later. Tagged calls replace the earlier call with the same tag. AddToEndSingle
 * calls keep only their latest. Skip calls reach only the views attached at that moment.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/** The auction orders (the dialog and the screen): the list, its countdowns and the bid viewer. */
interface OrdersAuctionView : MvpView {
    /**
     * showProgress and hideProgress share a tag, so a view that attaches later gets only whichever
     * of the two ran last. The message box calls and the list calls pair up the same way.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_progress") fun showProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_progress") fun hideProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_message_box") fun clearMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_message_box") fun showMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_message_box") fun hideMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_list") fun hideList()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersAuctionView_list") fun showList()
    @AddToEndSingle fun showOrders(orders: List<TaxiOrder>)
    @AddToEndSingle fun showError(error: ErrorCodes.ErrorInfo)
    /** Milliseconds left to bid, by order id. */
    @Skip fun setRequestProgress(progressMap: Map<String, Long>)
    /**
     * With Skip, a call made while no view is attached is lost and is not replayed later.
     */
    @Skip fun showOrderDetails(order: TaxiOrder)
    @Skip fun close()
    @Skip fun closeWithOkResult()
}
