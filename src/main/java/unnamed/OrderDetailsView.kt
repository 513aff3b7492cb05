/*
 * Declares the commands a presenter sends to the order details screen through Moxy, where each
 * method's strategy annotation decides what the view state keeps and replays to a view that
 * attaches later. Plain AddToEndSingle methods keep only their latest call. Skip methods reach
 * only a view attached at that moment. OneExecution methods run once and are then dropped. Methods
 * with AddToEndSingleTagStrategy are grouped by tag, mostly as show and hide pairs, and whichever
 * call in a group came last is the one restored.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter

interface OrderDetailsView: MvpView {
    /**
     * Only the latest order is kept, so a re-created view is shown it again without asking the
     * presenter.
     */
    @AddToEndSingle
    fun showOrderDetails(order: OrderModel)
    /**
     * Held until a view attaches, then run once; a later re-attach does not repeat it.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showOrderStatus(order: OrderModel)
    /**
     * Lost if no view is attached when called.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showOrder(order: OrderModel)
    @StateStrategyType(SkipStrategy::class)
    fun showOrderSelected(orderId: Long)
    @AddToEndSingle
    fun setEditEnabled(show: Boolean)
    @AddToEndSingle
    fun setLoadingVisible(show: Boolean)
    @AddToEndSingle
    fun setButtonEnabled(show: Boolean)
    @AddToEndSingle
    fun showResult(result: Int)
    @AddToEndSingle
    fun showWaitingCost(time: Long, cost: Int)
    @Skip
    fun showPaymentStatus(status: TaskState, orderId: Long, paymentType: PaymentType)

    @AddToEndSingle
    fun showOrderCard(order: OrderModel)

    /**
     * Only this method uses this tag, so its latest call stays stored until another call with the
     * same tag replaces it.
     */
    @StateStrategyType(tag = "DetailsOrderView_edit_progress", value = AddToEndSingleTagStrategy::class)
    fun showEditProgress()

    @StateStrategyType(tag = "DetailsOrderView_paid_waiting_edit_progress", value = AddToEndSingleTagStrategy::class)
    fun showPaidWaitingEditProgress()

    /**
     * Shares its tag with showPaidWaitingEditProgress, so hiding replaces the stored show and a
     * re-attached view does not get the progress back.
     */
    @StateStrategyType(tag = "DetailsOrderView_paid_waiting_edit_progress", value = AddToEndSingleTagStrategy::class)
    fun hidePaidWaitingEditProgress()

    @AddToEndSingle
    fun showOrderInfo(order: OrderModel)
    @StateStrategyType(SkipStrategy::class)
    fun showNote(note: String)
    @StateStrategyType(SkipStrategy::class)
    fun showPhone(phone: String)
    @StateStrategyType(SkipStrategy::class)
    fun showLocation(aInLoc: GeoPoint?)
    @StateStrategyType(SkipStrategy::class)
    fun closeView()
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: String)
    @Skip
    fun showTextRes(res: Int)
    @StateStrategyType(SkipStrategy::class)
    fun showOrderFinishedDialog()
    @StateStrategyType(SkipStrategy::class)
    fun showCity(orderId: Long, newCityId: Int)
    @StateStrategyType(SkipStrategy::class)
    fun showCancelReasons(order: OrderModel, cancelReasons: List<String>)
    /**
     * Runs once per call, so the document list is not reopened on re-attach.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDocuments(orderId: Long, documents: List<OrderDocumentsPresenter.DocType>)
    /**
     * Start and stop of pay waiting replace each other under one tag.
     */
    @StateStrategyType(tag = "DetailsOrderView_start_stop_pay_waiting", value = AddToEndSingleTagStrategy::class)
    fun showPayWaiting()
    @StateStrategyType(tag = "DetailsOrderView_start_stop_pay_waiting", value = AddToEndSingleTagStrategy::class)
    fun hidePayWaiting()
    /**
     * The dialog and its hide share a tag, so after a hide a restored view does not reopen the
     * dialog with the old values.
     */
    @StateStrategyType(tag = "DetailsOrderView_paid_waiting_edit_dialog", value = AddToEndSingleTagStrategy::class)
    fun showPaidWaitingEditDialog(ppMin4: Int, ppMin: Int)
    @StateStrategyType(tag = "DetailsOrderView_paid_waiting_edit_dialog", value = AddToEndSingleTagStrategy::class)
    fun hidePaidWaitingEditDialog()

    /**
     * Only the latest pair of timer values is replayed.
     */
    @AddToEndSingle
    fun setTimer(totalSecs: Long, onPauseSecs: Long)

    /**
     * The show and hide calls share one tag, so a restored view gets whichever state came last.
     */
    @StateStrategyType(tag = "DetailsOrderView_loading_order_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoadingOrderProgress()

    @StateStrategyType(tag = "DetailsOrderView_loading_order_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoadingOrderProgress()

    /**
     * The show and hide calls for this button replace each other under one tag.
     */
    @StateStrategyType(tag = "DetailsOrderView_upload_docs_btn", value = AddToEndSingleTagStrategy::class)
    //показать кнопку загрузки документов
    fun showUploadDocsButton()

    @StateStrategyType(tag = "DetailsOrderView_upload_docs_btn", value = AddToEndSingleTagStrategy::class)
    //скрыть кнопку загрузки документов
    fun hideUploadDocsButton()

    /**
     * Showing and hiding the executing progress replace each other under one tag.
     */
    @StateStrategyType(tag = "DetailsOrderView_set_executing_progress", value = AddToEndSingleTagStrategy::class)
    fun showExecutingProgress()

    @StateStrategyType(tag = "DetailsOrderView_set_executing_progress", value = AddToEndSingleTagStrategy::class)
    fun hideExecutingProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showCancelledOrderId(orderId: Long)

    @StateStrategyType(SkipStrategy::class)
    fun showOrderNumber(orderId: Long)

    @StateStrategyType(tag = "DetailsOrderView_gruz_order_timer", value = AddToEndSingleTagStrategy::class)
    fun showGruzOrderTimer()

    @StateStrategyType(tag = "DetailsOrderView_gruz_order_timer", value = AddToEndSingleTagStrategy::class)
    fun hideGruzOrderTimer()

    /**
     * Three methods share this tag, show, hide and reset, and the last of them to be called is the
     * one restored.
     */
    @StateStrategyType(tag = "DetailsOrderView_set_gruz_order_timer_state", value = AddToEndSingleTagStrategy::class)
    fun showGruzOrderTimerState()

    @StateStrategyType(tag = "DetailsOrderView_set_gruz_order_timer_state", value = AddToEndSingleTagStrategy::class)
    fun hideGruzOrderTimerState()

    @StateStrategyType(tag = "DetailsOrderView_set_gruz_order_timer_state", value = AddToEndSingleTagStrategy::class)
    fun resetGruzOrderTimerState()
}
