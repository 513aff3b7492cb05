package unnamed

/**
 * Status 52 with the search radius the server set (Int.MIN_VALUE when it sent none).
 */
class Status52(val radius: Int, status: Int) : BaseResponse(status)
