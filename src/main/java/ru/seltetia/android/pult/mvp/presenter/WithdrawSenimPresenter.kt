/*
 * Runs a withdraw screen. On the first view attach it registers for DRIVER_INFO responses and
 * requests driver info to prefill the phone, and those results arrive through onResponse and
 * onError. requestWithdraw validates the amount, balance and phone, then sends an encrypted
 * request, and its result is handled by the lambdas passed to sendWithCache. requestInProgress
 * blocks overlapping withdraws, and requestCount lengthens each new send's delay.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import unnamed.ErrorCodes

import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONArray
import org.json.JSONObject
import ru.seltetia.android.pult.application.PultApp
import unnamed.Api
import unnamed.ApiEndpoint
import unnamed.ApiErrors
import unnamed.Dialer
import unnamed.AccountManager.DriverBalance
import unnamed.EncryptedRequest
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.PhoneNormalizer
import unnamed.StatusBase
import unnamed.DriverInfo
import unnamed.WithdrawView
import java.util.concurrent.atomic.AtomicBoolean

@InjectViewState
class WithdrawSenimPresenter : MvpPresenter<WithdrawView>(), TransactionCallbacks.TransactionCallback {

    /**
     * Set before sending and cleared in both result lambdas; a withdraw requested while it is set
     * does nothing.
     */
    private val requestInProgress = AtomicBoolean(false)
    /**
     * Never reset, so the delay keeps growing across attempts for the presenter's lifetime.
     */
    private var requestCount = 0

    fun requestDriverInfo() {
        viewState.showLoading()
        viewState.showMessageBox()
        RequestSender.send(Api.getDriverInfo())
    }

    /**
     * The checks run in this order: positive amount, not above DriverBalance.balance, valid phone
     * after keeping only digits, then no request in flight.
     */
    fun requestWithdraw(amount: Int, phone: String) {
        if (amount <= 0) {
            viewState.showError(ErrorCodes.ErrorInfo.invalidSum())
        } else if (amount > DriverBalance.balance) {
            viewState.showError(ErrorCodes.ErrorInfo.notEnoughBalance())
        } else {
            val normalizedPhone = Dialer.extractDigits(phone)
            if (!PhoneNormalizer.isValidPhone(PultApp.getAppContext(), normalizedPhone)) {
                viewState.showError(ErrorCodes.ErrorInfo.invalidPhone())
            } else if (!requestInProgress.get()) {
                requestInProgress.set(true)
                viewState.showWithdrawProgress()
                requestCount++
                val request: EncryptedRequest = Api.PaymentsApi.withdrawSenim(amount, normalizedPhone)
                // The delay is requestCount squared seconds: 1 s, 4 s and 9 s for the first three
                // attempts.
                sendWithdraw@ RequestSender.sendWithCache(request, { response: JSONObject ->
                    requestInProgress.set(false)
                    viewState.hideWithdrawProgress()
                    // A status of 1 leads to showRetry; any other value takes the error path.
                    if (response.optInt("status") == 1) {
                        viewState.showRetry()
                    } else {
                        if (response.has("error")) {
                            val error = response["error"]
                            if (error is JSONArray) {
                                val errorsArray = error
                                // The first recognised code wins; unknown codes fall through to
                                // the custom message.
                                for (i in 0 until errorsArray.length()) {
                                    val item = errorsArray.optString(i)
                                    if ("not_enought_balance" == item) {
                                        viewState.showWithdrawError(ErrorCodes.ErrorInfo.notEnoughBalance())
                                        return@sendWithCache
                                    }
                                    if ("card_is_not_allowed" == item) {
                                        viewState.showWithdrawError(ErrorCodes.ErrorInfo.cardIsNotAllowed())
                                        return@sendWithCache
                                    }
                                }
                            }
                        }
                        val customMessage = response.optString("custom_msg")
                        // optString yields an empty string for a missing key, so without
                        // custom_msg a generic invalid-driver error is shown.
                        if (customMessage.length > 0) {
                            viewState.showMessage(customMessage)
                        } else {
                            viewState.showError(ErrorCodes.ErrorInfo.invalidDriver())
                        }
                    }
                }, { _, _ ->
                    requestInProgress.set(false)
                    viewState.hideWithdrawProgress()
                    viewState.showError(ErrorCodes.ErrorInfo.commonError())
                }, delayMillis = 1000L * (requestCount * requestCount))
            }
        }
    }

    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        viewState.hideLoading()
        if (response is DriverInfo) {
            viewState.showContent()
            viewState.showPhone(response.phone)
        } else {
            // Any response other than DriverInfo hides the message box; an ErrorResponse without
            // an error object shows nothing more.
            if (response is ErrorResponse) {
                val error = response.error
                if (error != null) {
                    viewState.showError(error)
                }
            }
            viewState.hideMessageBox()
        }
    }

    override fun onError(type: ApiEndpoint) {
        viewState.hideLoading()
        viewState.hideMessageBox()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registration comes before the request so that the DRIVER_INFO reply reaches onResponse;
        // it lasts until onDestroy.
        TransactionCallbacks.register(this, ApiEndpoint.DRIVER_INFO)
        requestDriverInfo()
    }
}
