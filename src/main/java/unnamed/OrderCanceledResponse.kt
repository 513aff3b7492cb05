package unnamed

/**
 * A client cancelled the order (message of type ORDER_CANCELED), posted on ORDER_CANCELED_MESSAGE.
 */
class OrderCanceledResponse(val orderId: Long, status: Int) : BaseResponse(status)
