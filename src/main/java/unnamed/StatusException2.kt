package unnamed

/**
 * Holds only a status code, passed straight to BaseResponse.
 */
class StatusException2(status : Int) : BaseResponse(status)
