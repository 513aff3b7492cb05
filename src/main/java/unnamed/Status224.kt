package unnamed

/**
 * Status 224.
 */
class Status224(status: Int) : BaseResponse(status)
