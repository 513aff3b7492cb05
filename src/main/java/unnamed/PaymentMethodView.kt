package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/**
 * The payment method screen of the order being created or edited (OrderPaymentMethodActivity):
 * the methods to choose, the chosen one or two, and how the price splits between them.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface PaymentMethodView : MvpView {
    @AddToEndSingle
    fun setMethods(paymentMethods: List<Int>)

    @AddToEndSingle
    fun setSelectedMethods(payment1: Int, payment2: Int)

    /** The amount paid by the first method; reset selects it for retyping. */
    @AddToEndSingle
    fun setFirstAmount(price: Int, reset: Boolean)

    @AddToEndSingle
    fun setSecondAmount(price: Int, manual: Boolean)

    /** Whether the price is split between two methods. */
    @AddToEndSingle
    fun setSplitVisible(selected: Boolean)

    /** A new order may split its price; an edited one keeps the split as it is. */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "PaymentMethodView_title")
    fun showCreateTitle()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "PaymentMethodView_title")
    fun showEditTitle()

    @Skip
    fun showMinPriceError(minimalPrice: Int)

    @Skip
    fun showError(error: ErrorCodes.ErrorInfo)

    @Skip
    fun confirmSelection(payment1: Int, payment2: Int, payment2Price: Int)

    @Skip
    fun close()
}
