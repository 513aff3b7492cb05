package unnamed

/**
 * Status 208.
 */
class Status208(status: Int) : BaseResponse(status)
