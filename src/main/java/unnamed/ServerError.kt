package unnamed

/**
 * Errors the server listed (sts 183).
 */
class ServerError(val errors: List<*>, status: Int) : BaseResponse(status)
