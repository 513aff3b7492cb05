package unnamed

/**
 * The server opened the open orders pool ("ap_open"); the service shows it as PoolActivatedResponse.
 */
class Status2(status: Int) : BaseResponse(status)
