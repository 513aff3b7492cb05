package unnamed

/**
 * Status 49: the line status changed; it is refreshed.
 */
class HiEvent(status: Int) : BaseResponse(status)
