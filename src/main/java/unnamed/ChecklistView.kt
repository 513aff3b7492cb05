package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/** The checklist tab of the pre-order pool: its orders, the loading and why none are shown. */
interface ChecklistView : MvpView {
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_loading_progress") fun showLoadingProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_loading_progress") fun hideLoadingProgress()
    @AddToEndSingle fun showOrders(orders: List<OrderModel>)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_messagebox") fun showInfoMessage()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_messagebox") fun hideInfoMessage()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_messagebox") fun showMessageWithCode(code: Int)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_messagebox") fun showMessageWithTitle(titleResId: Int)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_messagebox") fun showWarningMessage()
    @Skip fun reloadOrdersPool()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_list_vis") fun hideChecklistList()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PreOrdersChecklistView_list_vis") fun showChecklistList()
}
