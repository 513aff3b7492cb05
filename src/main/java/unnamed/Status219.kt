package unnamed

/**
 * Status 219, told to the processing service as well.
 */
class Status219(status: Int) : BaseResponse(status)
