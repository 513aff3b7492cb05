/*
 * Holds one order's balance line as read-only data. The first five constructor values go to
 * BalanceItem. The rest are stored privately and returned unchanged by the getters below. For each
 * of six services the getters come in threes: cost, percent and income. Cost and percent are Int,
 * while each income is Long.
 */
package unnamed

import java.util.Calendar

/**
 * A cargo balance line for an order ("hst" with ID_ORDER): per service (auto, porter, assembly,
 * packaging, expedition, rigging) the cost, the driver's percent and the driver's income from it.
 */
class BalanceOrderEntry(
    type: BalanceFilter,
    operationDate: Calendar,
    amount: Int,
    newBalance: Int,
    previousBalance: Int,
    val isRecalculatedOrder: Boolean,
    private val address: String,
    private val costAuto: Int,
    private val percentAuto: Int,
    private val incomeAuto: Long,
    private val costPorter: Int,
    private val percentPorter: Int,
    private val incomePorter: Long,
    private val costAssemble: Int,
    private val percentAssemble: Int,
    private val incomeAssemble: Long,
    private val costPackaging: Int,
    private val percentPackaging: Int,
    private val incomePackaging: Long,
    private val costExpedition: Int,
    private val percentExpedition: Int,
    private val incomeExpedition: Long,
    private val costTakelaj: Int,
    private val percentTakelaj: Int,
    private val incomeTakelaj: Long,
    private val totalIncome: Int,
    private val sumTotal: Int,
    private val orderOpt: Long,
    private val orderPayment: Int,
    private val orderPaymentB: Int,
    private val operationDate2: Calendar,
    private val orderTea: Int
) : BalanceItem(type, operationDate, amount, newBalance, previousBalance) {
    /**
     * Each getter returns its constructor value as is, with no conversion or check.
     */
    fun getOrderAddress() = address
    fun getOrderCostAuto() = costAuto
    fun getOrderCostAutoPercent() = percentAuto
    /**
     * Per-service incomes are Long, unlike the Int costs and percents beside them.
     */
    fun getOrderCostAutoFrom() = incomeAuto
    fun getOrderCostPorter() = costPorter
    fun getOrderCostPorterPercent() = percentPorter
    fun getOrderCostPorterFrom() = incomePorter
    fun getOrderCostAssembleDisassemble() = costAssemble
    fun getOrderCostAssembleDisassemblePercent() = percentAssemble
    fun getOrderCostAssembleDisassembleFrom() = incomeAssemble
    fun getOrderCostPackaging() = costPackaging
    fun getOrderCostPackagingPercent() = percentPackaging
    fun getOrderCostPackagingFrom() = incomePackaging
    /**
     * The getter names spell the service as "Expidition", while the fields say expedition; callers
     * must use these names.
     */
    fun getOrderCostExpidition() = costExpedition
    fun getOrderCostExpiditionPercent() = percentExpedition
    fun getOrderCostExpiditionFrom() = incomeExpedition
    fun getOrderCostTakelaj() = costTakelaj
    fun getOrderCostTakelajPercent() = percentTakelaj
    fun getOrderCostTakelajFrom() = incomeTakelaj
    /**
     * totalIncome is an Int, although each per-service income it sits beside is a Long.
     */
    fun getTotalIncome() = totalIncome
    fun getOrderTotal() = sumTotal
    fun getOrderOpt() = orderOpt
    fun getOrderPayment() = orderPayment
    fun getOrderPaymentB() = orderPaymentB
    /**
     * This date is separate from the operationDate passed to BalanceItem.
     */
    fun getOperationDate2() = operationDate2
    fun getOrderTea() = orderTea
}
