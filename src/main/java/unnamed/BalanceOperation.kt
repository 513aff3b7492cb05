/*
 * Holds one balance history entry: its filter type, operation date, amount, and the balance before
 * and after the operation.
 */
package unnamed

import java.util.Calendar


/**
 * The getters are renamed for the JVM, so the explicit getX methods below don't clash with them.
 */
open class BalanceItem(@get:JvmName("typeValue") val type: BalanceFilter, @get:JvmName("operationDateValue") val operationDate: Calendar,
								 @get:JvmName("amountValue") val amount: Int, @get:JvmName("newBalanceValue") val newBalance: Int, @get:JvmName("previousBalanceValue") val previousBalance: Int) {
    val calendar: Calendar get() = operationDate

    fun getType() = type
    fun getOperationDate() = operationDate
    fun getAmount() = amount
    fun getNewBalance() = newBalance
    fun getPreviousBalance() = previousBalance
}

/** The balance screens name the history line so as well. */
typealias BalanceOperation = BalanceItem
