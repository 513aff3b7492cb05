/*
 * Drives the balance refill screen. On first attach it creates a request id and, unless the app
 * type is TAXI_TH, loads the saved payment cards into cards. The view reports its choices through
 * selectCard and onPaymentMethodSelected, which fill selectedCardId and selectedPayment.
 * onAmountEntered then checks the amount and either pays with the chosen card or, for TAXI_TH,
 * asks the server for a payment URL. Adding, removing and listing cards and both payment paths go
 * through RequestSender with a 60-second timeout, and every outcome is reported back through
 * viewState.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import android.app.Activity
import android.content.Intent
import java.util.Random
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.Api
import unnamed.AppType
import unnamed.Card
import unnamed.ResponseParser
import unnamed.DriverAccount
import unnamed.ApiErrors
import unnamed.RefillBalanceView
import unnamed.PaymentMethodAdapter.PaymentMethodType as PaymentMethod

@InjectViewState
class RefillBalancePresenter : MvpPresenter<RefillBalanceView>() {
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // randId is lateinit, so it must be set here before payByCard or requestTaxiPaymentUrl
        // read it.
        generateRandId()

        if (DriverAccount.getAppType() != AppType.TAXI_TH) {
            loadCards()
        }
    }

    /**
     * Set by onPaymentMethodSelected; onAmountEntered accepts it only when the method is CARD and
     * the id is non-null.
     */
    var selectedPayment: Pair<PaymentMethod, String?>? = null
    /**
     * Set by selectCard and read by unbindCard; it is separate from selectedPayment, so unbinding
     * does not depend on the chosen payment method.
     */
    var selectedCardId: String? = null

    fun onUnbindClicked() {
        unbindCard()
    }

    fun unbindCard() {
        // A null or empty id means no card was selected, so no request is sent.
        if (selectedCardId == null) {
            return
        }
        if (selectedCardId!!.isEmpty()) {
            return
        }

        viewState.hideLoadingDialog()
        // On success the list is reloaded, so the removed card drops out of cards and the view.
        RequestSender.sendWithCache(Api.PaymentsApi.removePaymentCard(selectedCardId!!),
            onResponse = { response ->
                viewState.showLoadingDialog()

                loadCards()
            },
            onError = { _, _ ->
                viewState.showLoadingDialog()

                viewState.showError(ApiErrors.connectionError())
            },
            timeoutSec = 60L
        )
    }

    /**
     * Holds the cards from the last successful loadCards; selectCard only accepts ids found here.
     */
    val cards = ArrayList<Card>()
    lateinit var randId: String

    val random = Random()
    fun generateRandId() {
        // nextInt(999999) yields 0 to 999998, so the id ranges from 1 to 999999.
        randId = (random.nextInt(999999) + 1).toString()
    }


    fun requestAddCard() {
        viewState.hideLoadingDialog()
        RequestSender.sendWithCache(Api.PaymentsApi.addPaymentCard(),
            onResponse = { response ->
                viewState.showLoadingDialog()

                val url = response.optString("url")
                if (url.isEmpty()) {
                    // org.json's optString gives an empty string for a missing url, so a missing
                    // or empty url both count as a failed request.
                    viewState.showError(ApiErrors.requestFailed())
                } else {
                    viewState.openLink(url)
                }
            },
            onError = { _, _ ->
                viewState.showLoadingDialog()

                viewState.showError(ApiErrors.connectionError())
            },
            timeoutSec = 60L
        )
    }

    fun loadCards() {
        viewState.showMessageBox()
        viewState.showLoading()
        viewState.hideContent()

        // Each response clears and refills the list rather than appending to it, so repeated loads
        // never duplicate cards.
        RequestSender.sendWithCache(Api.PaymentsApi.getPaymentsList(),
            onResponse = { result ->
                viewState.hideLoading()
                viewState.showContent()

                cards.clear()
                cards.addAll(ResponseParser.parseCards(result))


                viewState.showCards(cards)
            },
            onError = { _, _ ->
                viewState.hideLoading()
                viewState.hideMessageBox()
            },
            timeoutSec = 60L
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Reloads cards whatever the result code; 1404 reports an update only on RESULT_OK,
            // and any other code is ignored.
            1403 -> {
                loadCards()
            }
            1404 -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewState.showBalanceUpdated()
                }
            }
        }
    }

    fun onPaymentMethodSelected(method: PaymentMethod, id: String?) {
        when (method) {
            // ADD_CARD starts the add-card request and leaves selectedPayment unchanged; any other
            // method becomes the current selection.
            PaymentMethod.ADD_CARD -> {
                requestAddCard()
            }
            else -> {
                selectedPayment = Pair(method, id)
                viewState.showPaymentMethod(selectedPayment!!)
            }
        }
    }

    fun selectCard(method: PaymentMethod, id: String?) {
        if (method == PaymentMethod.CARD) {
            if (id == null) {
                return
            }

            // An id not in cards, for example one from an older list, leaves selectedCardId and
            // the view as they were.
            val existCard = cards.find {
                it.id == id
            }
            if (existCard == null) {
                return
            }

            selectedCardId = existCard.id
            viewState.showCard(existCard)
        }
    }

    fun onAmountEntered(amount: Int?) {
        // For example, 0 or -5 is rejected before any request is made, while 1 passes.
        if (amount == null || amount <= 0) {
            viewState.showError(ApiErrors.invalidAmount())
            return
        }

        // TAXI_TH needs no card, because payment goes through a URL the server provides.
        if (DriverAccount.getAppType() == AppType.TAXI_TH) {
             requestTaxiPaymentUrl(amount = amount)
        } else {
            // A selected method other than CARD is treated the same as no selection.
            val paymentMethod = selectedPayment?.takeIf { it.first == PaymentMethod.CARD }
            if (paymentMethod == null) {
                viewState.showError(ApiErrors.cardNotSelected())
                return
            }

            val cardId = selectedPayment?.second
            if (cardId == null) {
                viewState.showError(ApiErrors.cardNotSelected())
                return
            }

            payByCard(amount, cardId = cardId)
        }
    }

    fun payByCard(amount: Int, cardId: String) {
        viewState.hideRefillProgress()
        // randId is sent with each attempt and renewed only after status 1, so a retry after a
        // failed or unanswered request reuses the same id.
        RequestSender.sendWithCache(Api.PaymentsApi.refillBalance(
            amount,
            cardId,
            randId
        ),
            onResponse = { response ->
                viewState.showRefillProgress()

                if (response.optInt("status") == 1) {
                    // Reached only for status 1; a missing status reads as 0 through optInt and
                    // falls to the else branch.
                    generateRandId()
                    viewState.showBalanceUpdated()
                } else {
                    // Only the first entry of the error array is checked: ["amount_exceed"] gives
                    // amountExceeded, and any other value gives requestFailed.
                    if (response.has("error")) {
                        val error =
                            response.getJSONArray("error").get(0)
                        if (error == "amount_exceed") {
                            viewState.showError(ApiErrors.amountExceeded())
                        } else {
                            viewState.showError(ApiErrors.requestFailed())
                        }
                    } else {
                        viewState.showError(ApiErrors.requestFailed())
                    }
                }
            },
            onError = { _, _ ->
                viewState.showRefillProgress()

                viewState.showError(ApiErrors.connectionError())
            },
            timeoutSec = 60L
        )
    }

    fun requestTaxiPaymentUrl(amount: Int) {
        viewState.hideLoadingDialog()



        // Sends the same randId as payByCard and never renews it, because success here only passes
        // the URL to the view.
        RequestSender.sendWithCache(
            Api.PaymentsApi.refillBalanceByUrl(amount, randId),
            onResponse = { response ->
                viewState.showLoadingDialog()

                val url = response.optString("url")
                if (url.isEmpty()) {
                    viewState.showError(ApiErrors.requestFailed())
                } else {
                    viewState.openPaymentUrl(
                        url = url
                    )
                }
            },
            onError = { _, _ ->
                viewState.showLoadingDialog()

                viewState.showError(ApiErrors.connectionError())
            },
            timeoutSec = 60L)
    }
}
