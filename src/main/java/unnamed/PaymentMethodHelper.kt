/*
 * Builds the payment-method id lists for an order and resolves payment types to string resources.
 * A type is allowed unless its internal id is in PultSettings.notAvailablePayments. Editing a
 * payment or a price range also needs a feature flag. getPaymentIdsWith extends the base list with
 * account and business card only when the order already uses one of them. Every name lookup goes
 * through resolveNameRes, and unknown ids resolve to PaymentType.UNKNOWN.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context

object PaymentMethodHelper {
    /**
     * Cash, card in car, QR code and account are the only editable types.
     */
    private fun isEditablePayment(payment: PaymentType): Boolean {
        return payment == PaymentType.CASH ||
                payment == PaymentType.CARD_IN_CAR ||
                payment == PaymentType.QR_CODE ||
                payment == PaymentType.ACCOUNT
    }

    fun canEditPayment(payment: PaymentType): Boolean {
        return FeatureFlags.isEnabled(FeatureFlags.Feature.EDIT_PAYMENT_CASH_CARD) && isEditablePayment(payment)
    }

    /**
     * Cash is always first and is never checked against the disallowed list. Example: with the
     * edit flag off and nothing disallowed, the result is cash, QR code, Kaspi.
     */
    fun getPaymentIds(): List<Int> {
        val ids = ArrayList<Int>()
        ids.add(PaymentType.CASH.internalId)
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.EDIT_PAYMENT_CASH_CARD) && isPaymentAllowed(PaymentType.CARD_IN_CAR)) {
            ids.add(PaymentType.CARD_IN_CAR.internalId)
        }
        if (isPaymentAllowed(PaymentType.QR_CODE)) {
            ids.add(PaymentType.QR_CODE.internalId)
        }
        if (isPaymentAllowed(PaymentType.KASPI)) {
            ids.add(PaymentType.KASPI.internalId)
        }
        return ids
    }

    fun getPaymentIdsWith(firstPayment: Int, secondPayment: Int): List<Int> {
        // Copies the base list and appends to the end. Account and business card are never in the
        // base list, so no id is added twice.
        val ids = ArrayList<Int>(getPaymentIds())
        // Example: first payment is account, second is cash, and account is allowed, so the
        // account id is appended after the base ids.
        if ((firstPayment == PaymentType.ACCOUNT.internalId || secondPayment == PaymentType.ACCOUNT.internalId) && isPaymentAllowed(PaymentType.ACCOUNT)) {
            ids.add(PaymentType.ACCOUNT.internalId)
        }
        if ((firstPayment == PaymentType.BUSINESS_CARD.internalId || secondPayment == PaymentType.BUSINESS_CARD.internalId) && isPaymentAllowed(PaymentType.BUSINESS_CARD)) {
            ids.add(PaymentType.BUSINESS_CARD.internalId)
        }
        return ids
    }

    fun getPaymentIdsForPair(firstPayment: PaymentType, secondPayment: PaymentType): List<Int> {
        val firstId = firstPayment.internalId
        val secondId = secondPayment.internalId
        return getPaymentIdsWith(firstId, secondId)
    }

    fun getPaymentNameRes(payment: PaymentType, short: Boolean = false): Int {
        return resolveNameRes(payment, short)
    }

    fun getPaymentName(context: Context, paymentId: Int, short: Boolean = false): String {
        // Delegates to the Int overload, which maps an unknown id to the error label.
        return context.getString(getPaymentNameRes(paymentId, short))
    }

    fun resolveNameRes(payment: PaymentType, short: Boolean = false): Int {
        // Any type without its own branch falls to the generic non-cash label.
        return when (payment) {
            PaymentType.CASH -> if (short) R.string.payment_cash_short else R.string.payment_cash
            PaymentType.CARD_IN_CAR -> R.string.payment_card_in_car
            // The business card label depends on the app type; only TAXI_KZ gets the business
            // credit card wording.
            PaymentType.BUSINESS_CARD -> if (AccountManager.appType == ServiceType.TAXI_KZ) R.string.payment_business_credit_card else R.string.payment_non_cash
            PaymentType.QR_CODE -> R.string.payment_qr_code
            PaymentType.KASPI -> R.string.payment_kaspi
            PaymentType.ZALOG, PaymentType.NO_NDS_ZALOG -> {
                // Freight and tow-truck vehicles see both deposit types as deposit. Otherwise
                // ZALOG shows as cash, keeping the short flag, and NO_NDS_ZALOG shows as non-cash.
                if (AccountManager.isVehicleTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)) {
                    R.string.payment_zalog
                } else if (payment == PaymentType.ZALOG) {
                    resolveNameRes(PaymentType.CASH, short)
                } else {
                    R.string.payment_non_cash
                }
            }
            PaymentType.UNKNOWN -> R.string.error_unknown_payment
            else -> R.string.payment_non_cash
        }
    }

    fun getPaymentNameById(context: Context, typeMoney: Int): String {
        // Always gives the full label, because short keeps its default of false.
        return context.getString(resolveNameRes(getPaymentById(typeMoney)))
    }

    fun getPaymentName(context: Context, payment: PaymentType): String {
        return context.getString(resolveNameRes(payment))
    }

    fun isQrCashOrCard(firstPayment: PaymentType): Boolean {
        return firstPayment == PaymentType.QR_CODE ||
                firstPayment == PaymentType.CASH ||
                firstPayment == PaymentType.CARD_IN_CAR
    }

    fun isPaymentAllowed(payment: PaymentType): Boolean {
        // Checks by internal id, so the setting must store ids rather than type names.
        return !PultSettings.notAvailablePayments.contains(payment.internalId)
    }

    fun canEditPriceRange(payment: PaymentType): Boolean {
        return FeatureFlags.isEnabled(FeatureFlags.Feature.TAXIMETER_EDIT_PRICE_RANGE) && isEditablePayment(payment)
    }

    fun getPaymentById(paymentId: Int): PaymentType {
        // An id with no matching type becomes UNKNOWN, which resolves to the unknown-payment error
        // label.
        return PaymentType.fromInternalId(paymentId) ?: PaymentType.UNKNOWN
    }

    fun getPaymentNameRes(paymentId: Int, short: Boolean): Int {
        return resolveNameRes(getPaymentById(paymentId), short)
    }
}
