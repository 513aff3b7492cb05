package unnamed

/**
 * Fuel card refilled (sts 104).
 */
class ResultStatus(status: Int) : BaseResponse(status)
