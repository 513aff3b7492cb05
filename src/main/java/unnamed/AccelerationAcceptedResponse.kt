package unnamed

/**
 * The client accepted the driver's acceleration price for the order.
 */
class AccelerationAcceptedResponse(val orderId: Long) : BaseResponse(0)
