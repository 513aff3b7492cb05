package unnamed

/**
 * Ids of orders the server changed (sts 14/124 messages), for the processing service.
 */
class OrdersChangedResponse(val orders: Set<Long>) : BaseResponse(0)
