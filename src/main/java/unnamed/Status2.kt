package unnamed

/**
 * The server opened the auto panel ("ap_open").
 */
class Status2(status: Int) : BaseResponse(status)
