/*
 * Moxy view contract for a paid-shifts screen, where each method's strategy decides how its call
 * is replayed to a view that reattaches. Methods that share a tag replace one another in the state
 * queue. So only the latest of showProgress and hideProgress survives, and the same holds for the
 * two buy-progress calls and the two confirmation calls. Skip-strategy calls, such as errors,
 * messages and purchase success, reach only a view attached at that moment and are not replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface PaidShiftsView : MvpView {

    /**
     * Отображение ожидания
     */
    @StateStrategyType(tag = "PaidShiftsView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    /**
     * Скрыть ожидание
     */
    @StateStrategyType(tag = "PaidShiftsView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()

    /**
     * Отображение ожидания для кнопки
     */
    @StateStrategyType(tag = "PaidShiftsView_buy_progress", value = AddToEndSingleTagStrategy::class)
    fun showBuyProgress()

    /**
     * Скрыть ожидание для кнопки
     */
    @StateStrategyType(tag = "PaidShiftsView_buy_progress", value = AddToEndSingleTagStrategy::class)
    fun hideBuyProgress()

    /** Показать [e] */
    @StateStrategyType(SkipStrategy::class)
    fun showError(e: ErrorCodes.ErrorInfo)

    /** Вывести список смен  */
    @AddToEndSingle
    fun showShifts(takenGoods: List<PaidShiftModel>, shifts: List<PaidShiftModel>)

    /** Вывести окно для подтверждения покупки  */
    @StateStrategyType(tag = "PaidShiftsView_confirmation_dialog", value = AddToEndSingleTagStrategy::class)
    fun showConfirmation(item: PaidShiftModel)

    /**
     * Shares the confirmation tag with showConfirmation, so either call replaces the other in the
     * replayed state.
     */
    @StateStrategyType(tag = "PaidShiftsView_confirmation_dialog", value = AddToEndSingleTagStrategy::class)
    fun showConfirmationDialog()

    /** Показать сообщение  */
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: String)

    /** Показать сообщение  */
    @StateStrategyType(SkipStrategy::class)
    fun showMessageResId(stringRes: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showPurchaseSuccess()

    @StateStrategyType(SkipStrategy::class)
    fun showNoShifts()

    @StateStrategyType(SkipStrategy::class)
    fun showEmptyState()
}
