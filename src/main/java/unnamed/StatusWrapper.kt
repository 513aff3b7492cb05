package unnamed

/**
 * Response wrapper for simple status-only responses.
 */
class StatusWrapper(status: Int) : BaseResponse(status)
