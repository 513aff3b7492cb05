package unnamed

/**
 * Response that carries nothing but the status code passed to BaseResponse.
 */
internal class StatusError3(status: Int) : BaseResponse(status)
