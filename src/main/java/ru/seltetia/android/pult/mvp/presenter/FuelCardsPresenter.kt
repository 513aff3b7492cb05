/*
 * Shows the user's fuel cards, loads a balance for each card and sends refill requests for the
 * card the user picked. On first attach the presenter registers for three request types, and it
 * unregisters on destroy. Replies to requests sent with sendOnce come back through onResponse,
 * which branches on the runtime type of the response. Balance requests use their own success and
 * failure lambdas instead. The cards list is shared state: each card-list reply replaces it, and
 * balance replies write into the matching entries. selectCard must run before refill, or refill
 * reports a generic error and reopens the sum dialog.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import unnamed.ApiCacheRules
import unnamed.ApiError
import unnamed.BaseResponse
import unnamed.CardListResult
import unnamed.CardModel
import unnamed.ErrorResponse
import unnamed.FuelCardsView
import unnamed.LimitUsageResult
import unnamed.NumberFormatter
import unnamed.PultRequests.FuelCardApi
import unnamed.RateLimitStatus
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ResultStatus
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback

@InjectViewState
class FuelCardsPresenter : MvpPresenter<FuelCardsView>(),
    TransactionCallback {
    /**
     * Holds the last card list received; it is cleared on every CardListResult, and balance
     * callbacks look up their entries in it by id.
     */
    private val cards = ArrayList<CardModel>()
    /**
     * The card that refill acts on; it is set only by selectCard.
     */
    private var selectedCard: CardModel? = null

    /**
     * The final branch catches every response type not listed above; its message comes from the
     * ErrorResponse when the response is one, and otherwise from a generic error.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.showProgress()
        when (response) {
            is CardListResult -> {
                cards.clear()
                if (response.cards.isEmpty()) {
                    viewState.hideMessageBox()
                    viewState.showCards(cards)
                } else {
                    cards.addAll(response.cards)
                    viewState.showCards(cards)
                    // One balance request per card is started after showCards, so the list appears
                    // first and balances fill in as they arrive.
                    cards.forEach { loadBalance(it.id, it.type) }
                }
            }
            is ResultStatus -> {
                viewState.hideRefillProgress()
                viewState.showEnterSumDialog()
                viewState.showEmptyState()
            }
            is LimitUsageResult -> {
                viewState.hideRefillProgress()
                viewState.showLimitUsage(response.used, response.total)
            }
            is RateLimitStatus -> {
                viewState.hideRefillProgress()
                // The day limit takes priority over the week limit: day 500 and week 2000 shows
                // only 500, and if neither is above zero an error is shown.
                if (response.day_limit > 0) {
                    viewState.showLimit(response.day_limit)
                } else if (response.week_limit > 0) {
                    viewState.showNewLimit(response.week_limit)
                } else {
                    viewState.showError((response as? ErrorResponse)?.error ?: ApiError.rateLimitError())
                }
            }
            else -> {
                viewState.hideRefillProgress()
                viewState.showError((response as? ErrorResponse)?.error ?: ApiError.genericError())
            }
        }
    }

    private fun loadBalance(cardId: String, cardType: Int) {
        viewState.showCardDeleted(cardId)
        // The cache rule is keyed by request type and card id, so each card's balance is cached
        // separately.
        RequestSender.sendWithCache(FuelCardApi.getFuelCardBalance(cardId, cardType), { response: JSONObject ->
            viewState.showCardId(cardId)
            // A reply without a "balance" key gives -1, which is shown and stored on the card as
            // it is.
            val balance = response.optInt("balance", -1)
            viewState.showCardBalance(cardId, balance)
            // Only the first card with this id is updated; if the list was replaced and no longer
            // has it, nothing is stored.
            cards.firstOrNull { it.id == cardId }?.balance = balance
        }, { _, _ -> viewState.showCardId(cardId) }, ApiCacheRules.getRule(RequestType.GET_FUEL_CARD_BALANCE, cardId.toString()))
    }

    private fun loadCards() {
        viewState.showMessageBox()
        viewState.hideProgress()
        RequestSender.sendOnce(FuelCardApi.getFuelCards())
    }

    fun refill(value: String?) {
        if (value == null) {
            viewState.showError(ApiError.invalidSum())
            return
        }
        // The comma becomes a dot, so "12,5" parses as 12.5; text that won't parse becomes 0.0 and
        // is then rejected as an invalid sum.
        val money = NumberFormatter.roundPrice(value.replace(',', '.').toDoubleOrNull() ?: 0.0)
        if (money <= 0) {
            viewState.showError(ApiError.invalidSum())
        } else {
            // Copied to a local so the null check holds for the mutable property.
            val card = selectedCard
            if (card == null) {
                viewState.showError(ApiError.genericError())
                viewState.showEnterSumDialog()
            } else {
                viewState.showRefillProgress()
                RequestSender.sendOnce(FuelCardApi.refillFuelCardBalance(money, card.id, card.type))
            }
        }
    }

    fun selectCard(card: CardModel) {
        selectedCard = card
        viewState.hideEnterSumDialog()
    }

    /**
     * Lets the view ask again for one card's balance, using the same cached path as the initial
     * load.
     */
    fun refreshCardBalance(cardId: String, cardType: Int) = loadBalance(cardId, cardType)

    override fun onError(type: RequestType) {
        viewState.showProgress()
        viewState.clearMessageBox()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registration has to come before loadCards so that the card-list reply reaches
        // onResponse.
        TransactionCallbacks.register(this, RequestType.GET_FUEL_CARDS, RequestType.REFILL_FUEL_CARD_BALANCE, RequestType.GET_FUEL_CARD_BALANCE)
        loadCards()
    }

    fun reload() = loadCards()
}
