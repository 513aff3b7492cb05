/*
 * Lets the user pick one payment method for an order, or split its price between two methods.
 * parseIntent copies the starting methods, amounts and locks from the launching intent.
 * onFirstViewAttach then loads the offered methods, closes if fewer than two exist, and turns
 * split mode on when editing with a second method or when split is forced. The amount callbacks
 * keep both parts summing to orderPrice, and confirm reports either one method or both with the
 * second part's amount.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.AmountFormatter
import unnamed.ApiErrors
import unnamed.PaymentMethodView
import unnamed.PaymentMethodHelper

@InjectViewState
class OrderPaymentMethodPresenter : MvpPresenter<PaymentMethodView>() {

    private val availableMethods = ArrayList<Int>()
    /**
     * A value of -1 means no primary method; only a split-mode tap can set it.
     */
    private var paymentMethod: Int = 0
    private var isEdit: Boolean = false
    private var splitMode: Boolean = false

    private var minPrice: Int = 0
    private var secondMethod: Int = -1
    private var orderPrice: Int = 0
    private var secondPrice: Int = 0
    private var splitEnabled: Boolean = false
    /**
     * When true, neither selection path changes paymentMethod.
     */
    private var firstMethodLocked: Boolean = false

    /**
     * Only the edit flag loads the split fields, so a new order starts with no second method and
     * no forced split. This must run before the first view attach, which reads these values.
     */
    public fun parseIntent(intent: Intent?) {
        paymentMethod =
            intent?.getIntExtra("EXTRA_PAYMENT_METHOD", 0) ?: 0
        if (intent?.getBooleanExtra("EXTRA_IS_EDIT_ORDER", false) == true) {
            isEdit = true
            secondMethod =
                intent.getIntExtra("EXTRA_PAYMENT_METHOD2", -1)
            minPrice = intent.getIntExtra("EXTRA_MIN_PRICE1", 0)
            secondPrice = intent.getIntExtra("EXTRA_PAYMENT2_PRICE", 0)
            orderPrice = intent.getIntExtra("EXTRA_ORDER_PRICE", 0)
            splitEnabled = intent.getBooleanExtra("EXTRA_HARD_TURN_ON_SPLIT", false)
            firstMethodLocked = intent.getBooleanExtra("EXTRA_PM1_DONT_EDITABLE_BOOL", false)
        }
    }

    fun onCashAmountChanged(s: String?) {
        val cashPrice: Int
        if (s == null || s.length <= 0) {
            cashPrice = 0
        } else {
            cashPrice = AmountFormatter.parsePrice(s)
        }

        // The cash amount is the first part and the second part is the rest. With orderPrice 1000,
        // typing 300 gives 700, while typing 1200 resets the first field to 1000 and the second to
        // 0.
        secondPrice = if (cashPrice > orderPrice) {
            viewState.setFirstAmount(orderPrice, true)
            0
        } else {
            orderPrice - cashPrice
        }
        viewState.setSecondAmount(secondPrice, false)
    }

    fun onCardAmountChanged(s: String?) {
        val cashlessPrice: Int
        if (s == null || s.length <= 0) {
            cashlessPrice = 0
        } else {
            cashlessPrice = AmountFormatter.parsePrice(s)
        }

        // The card amount is the second part, capped at orderPrice: 1200 against 1000 gives a
        // second part of 1000 and a first part of 0.
        secondPrice = if (cashlessPrice > orderPrice) {
            viewState.setSecondAmount(orderPrice, true)
            orderPrice
        } else {
            cashlessPrice
        }
        viewState.setFirstAmount(orderPrice - secondPrice, false)
    }

    fun selectMethod(index: Int) {
        // A tap clears whichever slot already holds the method; otherwise it fills the first empty
        // slot, primary before secondary. A locked primary is never cleared or refilled.
        if (splitMode) {
            if (paymentMethod == index && !firstMethodLocked) {
                paymentMethod = -1
            } else if (secondMethod == index) {
                secondMethod = -1
            } else if (paymentMethod == -1 && !firstMethodLocked) {
                paymentMethod = index
            } else if (secondMethod == -1) {
                secondMethod = index
            }
            viewState.setSelectedMethods(paymentMethod, secondMethod)
            updateAmounts()
        } else if (paymentMethod != index && !firstMethodLocked) {
            paymentMethod = index
            viewState.setSelectedMethods(paymentMethod, -1)
        }
    }

    fun confirm() {
        // Without a real split a single method is confirmed, and with no method at all the screen
        // just closes.
        if (!splitMode || secondMethod == -1 || secondPrice <= 0) {
            if (paymentMethod != -1) {
                viewState.confirmSelection(paymentMethod, -1, 0)
            } else {
                viewState.close()
            }
        } else if (orderPrice - secondPrice < minPrice) {
            viewState.showMinPriceError(minPrice)
        } else {
            // If only the secondary is chosen, it is confirmed alone with no split amount.
            if (paymentMethod == -1) {
                viewState.confirmSelection(secondMethod, -1, 0)
            } else {
                viewState.confirmSelection(paymentMethod, secondMethod, secondPrice)
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (isEdit) {
            availableMethods.addAll(PaymentMethodHelper.getPaymentIdsWith(paymentMethod, secondMethod))
        } else {
            availableMethods.addAll(PaymentMethodHelper.getPaymentIds())
        }
        if (availableMethods.size <= 1) {
            viewState.close()
            return
        }

        if (isEdit) {
            viewState.showEditTitle()
        } else {
            viewState.showCreateTitle()
        }
        viewState.setMethods(availableMethods)
        // Split starts on only for a positive price, the same rule toggleSplit applies.
        if ((secondMethod != -1 || splitEnabled) && orderPrice > 0) {
            splitMode = true
            viewState.setSplitVisible(true)
            updateAmounts()
        }
        viewState.setSelectedMethods(paymentMethod, secondMethod)
    }

    fun updateAmounts() {
        if (splitMode) {
            viewState.setFirstAmount(orderPrice - secondPrice, false)
            viewState.setSecondAmount(secondPrice, false)
        }
    }

    fun toggleSplit() {
        if (!splitMode && orderPrice <= 0) {
            viewState.showError(ApiErrors.splitPaymentUnavailable())
        } else {
            splitMode = !splitMode
            viewState.setSplitVisible(splitMode)
            if (splitMode) {
                updateAmounts()
            } else {
                // Leaving split mode drops the second method and its amount, so turning split on
                // again puts the full price on the first part.
                secondMethod = -1
                secondPrice = 0
                viewState.setSelectedMethods(paymentMethod, secondMethod)
            }
        }
    }
}
