/*
 * Drives the Tinkoff card withdrawal screen: it loads the driver's cards from the payments API,
 * lets the user add, select and remove a card or choose a payment method, and sends withdrawal
 * requests, reporting each outcome through the Moxy view state. On first attach it registers for
 * driver-info transaction callbacks, creates a request id and loads cards, and onDestroy
 * unregisters. loadCards fills the cards list and selectCard searches it. selectCard sets cardId,
 * which card removal uses, while onMethodSelected sets selectedPaymentMethod, whose id withdraw
 * sends. Replies are read as JSON: a status field, an error array whose first entry picks the
 * message, and a custom_msg fallback.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent

import java.util.Random

import moxy.InjectViewState
import moxy.MvpPresenter

import unnamed.AccountManager
import unnamed.BaseResponse
import unnamed.CardInfo
import unnamed.DriverInfo
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.PaymentMethodAdapter.PaymentMethodType
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ResponseParser
import unnamed.TransactionCallbacks
import unnamed.WithdrawTinkoffView

@InjectViewState
class WithdrawTinkoffPresenter : MvpPresenter<WithdrawTinkoffView>(), TransactionCallbacks.TransactionCallback {

    /**
     * Holds the cards from the most recent loadCards reply and is cleared and refilled on each
     * one, so selectCard only finds ids from that reply.
     */
    private val cards = ArrayList<CardInfo>()
    private val random = Random()
    /**
     * generateRandId sets this before loadCards in onFirstViewAttach, and withdraw reads it, so
     * calling withdraw before the first attach throws UninitializedPropertyAccessException.
     */
    private lateinit var randId: String
    private var cardId: String? = null
    /**
     * Counts withdraw requests and feeds the retry delay; the shown code only increments it and
     * never resets it.
     */
    private var attempts = 0
    /**
     * Holds the type and id from the last non-add choice in onMethodSelected; its id, not cardId,
     * is the card that withdraw sends.
     */
    private var selectedPaymentMethod: Pair<PaymentMethodType, String?>? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Only DRIVER_INFO results reach onResponse and onError.
        TransactionCallbacks.register(this, RequestType.DRIVER_INFO)

        generateRandId()
        loadCards()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    fun generateRandId() {
        // nextInt(999999) yields 0 to 999998, so the id is a decimal string from 1 to 999999, and
        // every withdraw reuses it until this runs again.
        randId = (random.nextInt(999999) + 1).toString()
    }

    fun loadCards() {
        viewState.hideMessageBox()
        viewState.showLoading()
        RequestSender.send(PultRequests.PaymentsApi.getTinkoffCards(), {
            viewState.hideLoading()
            cards.clear()
            cards.addAll(ResponseParser.parseCards(it))
            viewState.showCards(cards)

            // The card list is already shown by this point. Status -1 then adds a message:
            // merchant_not_found shows success, otherwise custom_msg or a generic unknown error is
            // shown. Other statuses show only the cards.
            if (it.optInt("status") == -1) {
                val errors = it.optJSONArray("error")
                if (errors != null && errors.length() > 0 && "merchant_not_found" == errors.optString(0)) {
                    viewState.showSuccess()
                } else {
                    val msg = it.optString("custom_msg")
                    if (msg.isNotEmpty()) {
                        viewState.showMessage(msg)
                    } else {
                        viewState.showError(ErrorCodes.ErrorInfo.unknownError())
                    }
                }
            }
        }, { _, e ->
            viewState.hideLoading()
            viewState.showLoadError()
        }, timeoutSec = 60)
    }

    fun addCard() {
        viewState.showLoading()
        RequestSender.send(PultRequests.PaymentsApi.addTinkoffCard(), {
            viewState.hideLoading()
            // optString returns an empty string when url is missing, so a reply without a URL
            // falls through to the error handling below.
            val url = it.optString("url")
            if (url.isNotEmpty()) {
                viewState.openUrl(url)
            } else {
                val errors = it.optJSONArray("error")
                if (errors != null && errors.length() > 0 && "merchant_not_found" == errors.optString(0)) {
                    viewState.showSuccess()
                } else {
                    val msg = it.optString("custom_msg")
                    if (msg.isNotEmpty()) {
                        viewState.showMessage(msg)
                    } else {
                        viewState.showError(ErrorCodes.ErrorInfo.unknownError())
                    }
                }
            }
        }, { _, e ->
            viewState.hideLoading()
            viewState.showError(ErrorCodes.ErrorInfo.networkError())
        }, timeoutSec = 60)
    }

    fun selectCard(type: PaymentMethodType, id: String?) {
        // Only CARD entries with an id are looked up; an id that is not in cards leaves cardId and
        // the shown card unchanged.
        if (type == PaymentMethodType.CARD && id != null) {
            val card = cards.firstOrNull {
                it.id == id
            }
            if (card != null) {
                cardId = card.id
                viewState.showSelectedCard(card)
            }
        }
    }

    fun onMethodSelected(type: PaymentMethodType, id: String?) {
        when (type) {
            // ADD_CARD starts the add-card request and leaves selectedPaymentMethod as it was.
            PaymentMethodType.ADD_CARD -> addCard()
            else -> {
                selectedPaymentMethod = type to id
                viewState.showSelectedBank(selectedPaymentMethod!!)
            }
        }
    }

    fun removeCard() {
        removeSelectedCard()
    }

    fun removeSelectedCard() {
        // Nothing is sent until selectCard has stored an id.
        if (cardId.isNullOrEmpty()) return

        viewState.showLoading()
        RequestSender.send(PultRequests.PaymentsApi.removeTinkoffCard(cardId!!), {
            viewState.hideLoading()
            // On status 1 the cards are reloaded so the list matches the server; any other status
            // shows a generic unknown error.
            if (it.optInt("status") == 1) {
                loadCards()
            } else {
                viewState.showError(ErrorCodes.ErrorInfo.unknownError())
            }
        }, { _, e ->
            viewState.hideLoading()
            viewState.showError(ErrorCodes.ErrorInfo.networkError())
        }, timeoutSec = 60)
    }

    fun withdraw(amount: Int) {
        val cardId = selectedPaymentMethod?.second

        when {
            // Checks run in order, so an amount of 0 reports invalidAmount even when no method is
            // selected, and the balance is read from AccountManager.DriverBalance at call time.
            amount <= 0 -> viewState.showError(ErrorCodes.ErrorInfo.invalidAmount())
            amount > AccountManager.DriverBalance.balance -> viewState.showError(ErrorCodes.ErrorInfo.insufficientBalance())
            cardId.isNullOrEmpty() -> viewState.showError(ErrorCodes.ErrorInfo.methodNotSelected())
            else -> {
                viewState.showWithdrawProgress()

                // The count rises before the request is built, so the delayMillis passed below is
                // 1000 ms on the first withdraw, 4000 ms on the second and 9000 ms on the third.
                attempts++
                RequestSender.send(PultRequests.PaymentsApi.withdrawTinkoff(amount, cardId, randId), {
                    viewState.hideWithdrawProgress()
                    val status = it.optInt("status")
                    if (status == 1) {
                        viewState.showCardsEmpty()
                    } else {
                        // Records whether the first error code produced a message; unmatched codes
                        // fall back to custom_msg or the unknown error.
                        var errorHandled = false
                        val errors = it.optJSONArray("error")
                        if (errors != null && errors.length() > 0) {
                            val errorText = errors.optString(0)
                            if ("merchant_not_found" == errorText) {
                                viewState.showSuccess()
                                errorHandled = true
                            } else if (errorText.startsWith("not_enought_driver_balance_min") && errorText.length > 31) {
                                // the minimum balance follows the error code and a separator
                                val minBalance = errorText.substring(31).toIntOrNull()
                                // Example: not_enought_driver_balance_min_500 gives the substring
                                // "500" and showMinBalance(500); a non-numeric tail leaves
                                // errorHandled false, so custom_msg is used.
                                if (minBalance != null) {
                                    viewState.showMinBalance(minBalance)
                                    errorHandled = true
                                }
                            } else if ("driver_balance_error" == errorText || "driver_min_balance_error" == errorText) {
                                viewState.showError(ErrorCodes.ErrorInfo.insufficientBalance())
                                errorHandled = true
                            } else if ("min_sum_error" == errorText) {
                                viewState.showError(ErrorCodes.ErrorInfo.minSumError())
                                errorHandled = true
                            } else if ("max_sum_error" == errorText) {
                                viewState.showError(ErrorCodes.ErrorInfo.maxSumError())
                                errorHandled = true
                            } else if ("withdraw_limit_exceted" == errorText) {
                                viewState.showError(ErrorCodes.ErrorInfo.withdrawLimitExceeded())
                                errorHandled = true
                            } else if ("card_is_not_allowed" == errorText) {
                                viewState.showError(ErrorCodes.ErrorInfo.cardNotAllowed())
                                // Returns from the success lambda directly and skips the
                                // custom_msg fallback, with the same effect as setting
                                // errorHandled.
                                return@send
                            } else if ("company_balance_error" == errorText) {
                                viewState.showError(ErrorCodes.ErrorInfo.companyBalanceError())
                                errorHandled = true
                            }
                        }

                        if (!errorHandled) {
                            val msg = it.optString("custom_msg")
                            if (msg.isNotEmpty()) {
                                viewState.showMessage(msg)
                            } else {
                                viewState.showError(ErrorCodes.ErrorInfo.unknownError())
                            }
                        }
                    }
                }, { _, e ->
                    viewState.hideWithdrawProgress()
                    // A network failure shows a generic network error; attempts was already raised
                    // when the request was sent.
                    viewState.showError(ErrorCodes.ErrorInfo.networkError())
                    // the delay grows with the square of the attempt count
                }, timeoutSec = 60, delayMillis = 1000L * attempts * attempts)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code triggers a reload; resultCode and data are ignored.
        if (requestCode == 1003) {
            loadCards()
        }
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.hideLoading()
        // A driver-info reply closes the screen; any other reply shows its own error if it has
        // one, then the load-error state.
        if (response is DriverInfo) {
            viewState.close()
        } else {
            if (response is ErrorResponse) {
                val error = response.error
                if (error != null)
                    viewState.showError(error)
            }
            viewState.showLoadError()
        }
    }

    override fun onError(type: RequestType) {
        viewState.hideLoading()
        // A failed driver-info transaction shows the same load-error state as a failed card load.
        viewState.showLoadError()
    }
}
