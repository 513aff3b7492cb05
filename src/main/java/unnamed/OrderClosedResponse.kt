package unnamed

/**
 * The order is closed (sts 50), the reply to closing it.
 */
class OrderClosedResponse(status: Int) : BaseResponse(status)
