package unnamed

/**
 * Status 159.
 */
class Status159(status: Int) : BaseResponse(status)
