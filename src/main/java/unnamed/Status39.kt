package unnamed

/**
 * Status 39: the state changed; it is refreshed.
 */
class Status39(status: Int) : BaseResponse(status)
