/*
 * Moxy view contract that the presenter calls and that Moxy's view state replays to a reattached
 * view. Methods with the same tag use AddToEndSingleTagStrategy, so only the latest call per tag
 * is kept and replayed; the tags cover progress, list, message, buy dialog and buy progress.
 * setData keeps only its latest content. showBuySuccessDialog and showError use SkipStrategy, so
 * they reach only a view that is attached when they are called.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.mvp.presenter.PartnersShopsPresenter

interface PartnersShopsView : MvpView {
    @StateStrategyType(tag = "PartnersShopsView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    @StateStrategyType(tag = "PartnersShopsView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()

    @StateStrategyType(tag = "PartnersShopsView_list", value = AddToEndSingleTagStrategy::class)
    fun showList()

    @StateStrategyType(tag = "PartnersShopsView_list", value = AddToEndSingleTagStrategy::class)
    fun hideList()

    /** Контент списка */
    @AddToEndSingle
    fun setData(
        products: List<OrderPoolData.PoolProduct>,
        codes: List<OrderPoolData.QrCode>,
        groups: List<PartnersShopsPresenter.ShopEntry>
    )

    /** Информация-сообщение */
    @StateStrategyType(tag = "PartnersShopsView_msb", value = AddToEndSingleTagStrategy::class)
    fun showMsb()

    @StateStrategyType(tag = "PartnersShopsView_msb", value = AddToEndSingleTagStrategy::class)
    fun hideMsb()

    /**
     * Shares the msb tag, so calling it replaces an earlier showMsb or hideMsb in the replayed
     * state.
     */
    @StateStrategyType(tag = "PartnersShopsView_msb", value = AddToEndSingleTagStrategy::class)
    fun hideMsbDialog()

    /** Показать QR-код */
    @StateStrategyType(SkipStrategy::class)
    fun showBuySuccessDialog(shop_name: String, code: OrderPoolData.QrCode)

    /** Показать ошибку */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    // Диалоги/прогресс покупки
    @StateStrategyType(tag = "PartnersShopsView_buy_dialog", value = AddToEndSingleTagStrategy::class)
    fun showBuyDialog(item: OrderPoolData.PoolProduct, min_balance: Int)

    @StateStrategyType(tag = "PartnersShopsView_buy_dialog", value = AddToEndSingleTagStrategy::class)
    fun hideBuyDialog()

    @StateStrategyType(tag = "PartnersShopsView_buy_progress", value = AddToEndSingleTagStrategy::class)
    fun showBuyProgress()

    @StateStrategyType(tag = "PartnersShopsView_buy_progress", value = AddToEndSingleTagStrategy::class)
    fun hideBuyProgress()
}
