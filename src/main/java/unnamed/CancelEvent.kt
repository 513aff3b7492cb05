package unnamed

/**
 * The order the server refers to (sts 217, "id").
 */
class CancelEvent(val orderId: Long, status: Int) : BaseResponse(status)
