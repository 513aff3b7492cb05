package unnamed

/**
 * A text for the processing service to announce.
 */
class AnnounceResponse(val text: String) : BaseResponse(0)
