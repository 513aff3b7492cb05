package unnamed

/**
 * The server signed the driver out.
 */
class LogoutResponse(status: Int) : BaseResponse(status)
