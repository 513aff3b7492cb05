/*
 * Carries a list of orders together with a status code handed to StatusBase.
 */
package unnamed

class OrderBatchResult(
    val orders: List<OrderModel>,
    status: Int
) : StatusBase(status)
