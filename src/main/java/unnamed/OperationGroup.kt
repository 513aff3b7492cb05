/*
 * Balance operation that groups child operations under a title and passes zero for its three
 * numeric base arguments.
 */
package unnamed

import java.util.Calendar


class OperationGroup(
    type: BalanceFilter,
    operation_date: Calendar,
    val title: String,
    val children: List<BalanceOperation>
) : BalanceOperation(
    type,
    operation_date,
    0,
    0,
    0
)
