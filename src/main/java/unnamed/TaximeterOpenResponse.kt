package unnamed

/**
 * The taximeter is to be opened.
 */
class TaximeterOpenResponse(status: Int) : BaseResponse(status)
