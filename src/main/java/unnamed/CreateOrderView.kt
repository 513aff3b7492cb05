/*
 * Moxy view contract for the order form. The interface-level strategy makes every method without
 * its own annotation keep only its latest call for replay. Paired show and hide methods share a
 * tag, so whichever of the pair came last is what a reattached view gets. Navigation, route edits,
 * errors and focus are skipped, so they reach only the views attached when they are called.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter

/**
 * The screen that creates or edits an order (CreateOrderActivity): its points, options, price and
 * the sending. Screens to pick something are opened once (Skip) and not replayed.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface CreateOrderView : MvpView {
    /**
     * Replayed with the default strategy, so a reattached view gets the latest mode and scope.
     */
    fun setCurrentType(mode: CreateOrderPresenter.Mode, scope: CreateOrderPresenter.OrderScope)

    /**
     * The full address list. Route changes made through swapRouteItems or refreshRouteItem are not
     * replayed, so a reattaching view relies on the latest call of this method.
     */
    fun setAddresses(addresses: List<CreateOrderPresenter.AddressItem>)

    fun setOptions(options: List<CreateOrderPresenter.OptionItem>)

    /** The price and how it is reckoned (fixed, approximate, by taximeter). */
    fun setOrderPrice(price: Int, type: TariffType)

    fun onPriceStateChanged(state: CreateOrderPresenter.PriceStatus)

    /** In a partial edit only a location can be added, not any address. */
    fun renameAddToAddLocation()

    fun showEditingSuccess()

    fun showReloadOrderError()

    /**
     * Holds the check state only; whether the check is visible is set separately through
     * showUseTaximeterCheck and hideUseTaximeterCheck under their own tag.
     */
    fun setUseTaximeterChecked(checked: Boolean)

    fun setOneAddressChecked(checked: Boolean)

    /** The screen closes, with the reason shown when there is one. */
    fun closeScreen(closeReason: ErrorCodes.ErrorInfo?)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_fullscreen_progress")
    fun showFullscreenProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_fullscreen_progress")
    fun hideFullscreenProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_add_order_progress")
    fun showAddOrderProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_add_order_progress")
    fun hideAddOrderProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_add_order_error")
    fun showAddOrderError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_add_order_error")
    fun hideAddOrderError()

    /**
     * Three methods share this tag (show, hide and dismiss), so only the latest of the three is
     * replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_calculating_error")
    fun showCalculatingError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_calculating_error")
    fun hideCalculatingError()

    /** With the taximeter counting from the first point, a failed price needs no error. */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_calculating_error")
    fun dismissCalculatingError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_use_taximeter_check")
    fun showUseTaximeterCheck()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_use_taximeter_check")
    fun hideUseTaximeterCheck()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_one_address_check")
    fun showOneAddressCheck()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_one_address_check")
    fun hideOneAddressCheck()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_load_order_error")
    fun showLoadOrderError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_load_order_error")
    fun hideLoadOrderError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_add_address_progress")
    fun showAddAddressProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "CreateOrderView_add_address_progress")
    fun hideAddAddressProgress()

    /**
     * Skipped like the other go-to methods, so the picker opens once for the attached view and not
     * again after a reattach.
     */
    @StateStrategyType(SkipStrategy::class)
    fun goToAddAddress(position: Int)

    @StateStrategyType(SkipStrategy::class)
    fun goToEditAddress(address: DriverHome?, position: Int)

    @StateStrategyType(SkipStrategy::class)
    fun goToSelectTypeAuto(position: Int)

    @StateStrategyType(SkipStrategy::class)
    fun goToSelectRequirements(indices: IntArray, selectable: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun goToSelectPaymentMethod(firstType: PaymentType, secondType: PaymentType, firstIndex: Int, secondIndex: Int, enabled: Boolean)

    /**
     * Not stored, so a view that reattaches sees the order of the last setAddresses list rather
     * than a replay of this move.
     */
    @StateStrategyType(SkipStrategy::class)
    fun swapRouteItems(fromPosition: Int, toPosition: Int)

    @StateStrategyType(SkipStrategy::class)
    fun refreshRouteItem(position: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showRequiredOptions(position: Int, options: List<Int>)

    /**
     * Neither error method is stored: each error appears once, on the views attached when it is
     * raised.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showDialogError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showAddOrderErrorMessage(message: String)

    /**
     * Focus is a one-time action, so it is skipped rather than replayed.
     */
    @StateStrategyType(SkipStrategy::class)
    fun focusOnPhoneNumber()
}
