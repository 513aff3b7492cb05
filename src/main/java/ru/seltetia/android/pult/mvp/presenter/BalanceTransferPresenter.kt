/*
 * Validates a money transfer from the driver's balance to a client's phone number and sends it.
 * checkTransfer and confirmTransfer share transfer: checkTransfer only opens the confirm dialog
 * once amount and phone pass, and confirmTransfer sends the request and stores the new balance if
 * the server returns one. On first attach the view gets either the current balance or an
 * empty-balance error.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.application.PultApp
import unnamed.Api
import unnamed.AmountFormatter
import unnamed.PultSettings
import unnamed.ApiError
import unnamed.BalanceTransferView
import unnamed.DriverAccount
import unnamed.PhoneNormalizer
import unnamed.PhoneUtils

@InjectViewState
class BalanceTransferPresenter: MvpPresenter<BalanceTransferView>() {
    /**
     * The decimal precision used to round the amount, or 0 when no currency is set.
     */
    private val commissionRate = PultSettings.currency?.pricePrecision ?: 0

    fun confirmTransfer(balance: Double, phone: String) {
        transfer(balance, phone, true)
    }

    fun checkTransfer(balance: Double, phone: String) {
        transfer(balance, phone, false)
    }

    fun transfer(balance: Double, phone: String, sendTransfer: Boolean) {
        // Rounded first, so both checks and the request use the same amount. Checks run in order:
        // a non-positive amount, an amount above the stored balance, then phone validity.
        val fixedBalance = AmountFormatter.roundPrice(balance, commissionRate)

        if (fixedBalance <= 0) {
            viewState.showError(ApiError.amountTooSmall())
        } else if (fixedBalance > DriverAccount.getDriverBalance().balance) {
            viewState.showError(ApiError.insufficientFunds())
        } else {
            // Only the digits of the phone are validated and sent.
            val fixedPhone = PhoneUtils.extractDigits(phone)
            if (!PhoneNormalizer.isValidPhone(PultApp.getAppContext(), fixedPhone)) {
                viewState.showError(ApiError.invalidPhone())
            } else if (sendTransfer) {
                viewState.showLoading()

                RequestSender.sendWithCache(
                    Api.MoneyToClientApi.sendMoneyToClient(fixedBalance, fixedPhone),
                    { response ->
                        viewState.hideLoading()

                        val status = response.optInt("status")
                        if (status == 1) {
                            // Int.MIN_VALUE marks a missing b field, so the stored balance changes
                            // only when the server sends a new one.
                            val newBalance = response.optInt("b", Int.MIN_VALUE)
                            if (newBalance != Int.MIN_VALUE) {
                                DriverAccount.getDriverBalance().balance = newBalance
                            }

                            viewState.showTransferSuccess()
                        } else {
                            val customMsg = response.optString("custom_msg")
                            if (customMsg.isNotEmpty()) {
                                viewState.showErrorText(customMsg)
                            } else {
                                viewState.showError(ApiError.networkError())
                            }
                        }
                    },
                    { _, _ ->
                        viewState.hideLoading()
                        viewState.showError(ApiError.networkError())
                    }
                )

            } else {
                viewState.showConfirmDialog()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        val driverBalance = DriverAccount.getDriverBalance()
        // A zero or negative balance shows an error instead of the amount.
        if (driverBalance.balance > 0) {
            viewState.showBalance(driverBalance.balance)
        } else {
            viewState.showBalanceError(ApiError.emptyBalance())
        }
    }
}
