package unnamed

/**
 * The server took the driver's refusal of an accepted order (REFUSE_ORDER); the order's screens
 * close on it.
 */
class RefuseOrderResult(status: Int) : BaseResponse(status)
