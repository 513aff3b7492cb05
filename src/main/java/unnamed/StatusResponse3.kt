package unnamed

/**
 * Response that carries only the status passed through to BaseResponse.
 */
class StatusResponse3(status: Int) : BaseResponse(status)
