package unnamed

/**
 * The request is to be sent again (sts -408 to ENTER or GET_SETTINGS).
 */
class RetryResponse(status: Int) : BaseResponse(status)
