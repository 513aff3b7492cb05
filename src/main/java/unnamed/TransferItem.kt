/*
 * Describes one balance operation tied to an order. The first five arguments go to
 * BalanceOperation, and the rest become public read-only properties. After hadRecalculatedOrder
 * and orderAddress, the cost fields come in groups: Auto, Porter, AssembleDisassemble, Packaging,
 * Expidition and Takelaj each have a From Int, a Percent Int and a Long amount. Parking, total
 * income, opt, payment, date and tea fields follow. No logic runs beyond the base constructor.
 */
package unnamed

import java.util.Calendar


/**
 * The internal constructor limits construction to the same module. orderDate is the only nullable
 * argument.
 */
class TransferItem internal constructor(type: BalanceFilter,
                                             operationDate: Calendar,
                                            amount: Int,
                                            newBalance: Int,
                                            prevBalance: Int,
                                            val hadRecalculatedOrder: Boolean,
                                            val orderAddress: String,
                                            val orderCostAutoFrom: Int,
                                            val orderCostAutoPercent: Int,
                                            val orderCostAuto: Long,
                                            val orderCostPorterFrom: Int,
                                            val orderCostPorterPercent: Int,
                                            val orderCostPorter: Long,
                                            val orderCostAssembleDisassembleFrom: Int,
                                            val orderCostAssembleDisassemblePercent: Int,
                                            val orderCostAssembleDisassemble: Long,
                                            val orderCostPackagingFrom: Int,
                                            val orderCostPackagingPercent: Int,
                                            val orderCostPackaging: Long,
                                            val orderCostExpiditionFrom: Int,
                                            val orderCostExpiditionPercent: Int,
                                            val orderCostExpidition: Long,
                                            val orderCostTakelajFrom: Int,
                                            val orderCostTakelajPercent: Int,
                                            val orderCostTakelaj: Long,
                                            val orderCostParking: Int,
                                            val orderTotalIncome: Int,
                                            val orderOpt: Long,
                                            val orderPayment: Int,
                                            val orderPaymentB: Int,
                                            val orderDate: Calendar?,
                                            val orderTea: Int) : BalanceOperation(type, operationDate, amount, newBalance, prevBalance)
