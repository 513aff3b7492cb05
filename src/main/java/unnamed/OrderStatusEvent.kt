package unnamed

/**
 * Status is passed to BaseResponse; only the order is kept as a property.
 */
class OrderStatusEvent(
    val order: OrderToConfirmModel,
    status: Int
) : BaseResponse(status)

typealias OrderToConfirmResponse = OrderStatusEvent
