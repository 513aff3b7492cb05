/*
 * Balance entry that adds an optional note and passes every other constructor argument on to
 * BalanceItem.
 */
package unnamed

import java.util.Calendar

open class OperationItem(
        type: BalanceFilter,
        operationDate: Calendar,
        /** Сумма операции  */
        amount: Int,
        /** Новый баланс  */
        data: Int,
        /** Предыдущий баланс  */
        oldBalance: Int,
        val note: String?
) : BalanceItem(type, operationDate, amount, data, oldBalance)
typealias BalanceEntry = OperationItem
