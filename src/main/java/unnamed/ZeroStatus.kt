package unnamed

/**
 * Status 118, told to the processing service.
 */
class ZeroStatus(status: Int) : BaseResponse(status)
