package unnamed

/**
 * Orders with the status they were returned to (sts 48, "status_back").
 */
class OrdersWithStatus(val orders: List<*>, val statusBack: Int, status: Int) : BaseResponse(status)
