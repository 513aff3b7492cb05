package unnamed

/**
 * Status 73, told to the processing service as well.
 */
class Status73(status: Int) : BaseResponse(status)
