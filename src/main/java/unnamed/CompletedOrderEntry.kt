package unnamed

import java.util.Calendar

/**
 * A balance change caused by one order (balance with orders, "array"): the order, its address,
 * payments (client cash/cashless, their types), driver's minimum, operator's pay, parking, the
 * driver's note, the order time, tea, and the franchise share.
 */
class CompletedOrderEntry(
    type: BalanceFilter,
    operationDate: Calendar,
    amount: Int,
    newBalance: Int,
    previousBalance: Int,
    val orderId: Long,
    val isRecalculatedOrder: Boolean,
    val address: String,
    val orderPayment: Int,
    val orderPaymentB: Int,
    val paymentType: Int,
    val paymentTypeB: Int,
    val driverMinimum: Int,
    val operPay: Int,
    val orderParking: Int,
    val orderAuto: Int,
    val note: String,
    val orderDate: Calendar,
    val orderTea: Int,
    val franchisePercent: Double,
    val franchiseSum: Int
) : BalanceItem(type, operationDate, amount, newBalance, previousBalance) {
    val orderAddress: String get() = address
    val orderName: String get() = address
    /** Recalculated orders are shown as such in the history. */
    val ok: Boolean get() = isRecalculatedOrder
    /** The order whose further history the group dialog asks for ("amt" of BALANCE_DETAILING). */
    val balanceAmount: Long get() = orderId
    val price: Int get() = orderPayment
    val priceB: Int get() = orderPaymentB
    val minimalPrice: Int get() = driverMinimum
    val paidWaitingPrice: Int get() = orderParking
    val additionalServicesPrice: Int get() = orderAuto
}
