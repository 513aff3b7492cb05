package unnamed

/**
 * Tracking started (sts 216), told to the processing service.
 */
class ZeroStatus2(status: Int) : BaseResponse(status)
