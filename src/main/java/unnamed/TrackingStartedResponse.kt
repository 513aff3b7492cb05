package unnamed

/**
 * Tracking started (sts 216), told to the processing service.
 */
class TrackingStartedResponse(status: Int) : BaseResponse(status)
