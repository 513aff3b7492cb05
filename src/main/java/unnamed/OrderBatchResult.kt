package unnamed

/**
 * Pairs the fetched orders with a status code kept by StatusBase.
 */
class OrderBatchResult(
    val orders: List<Order4>,
    status: Int
) : StatusBase(status)
