package unnamed

/**
 * Adds no members; only passes status through to BaseResponse.
 */
class StatusHolder(status: Int) : BaseResponse(status)

/** The driver accepted the offer (sts 195). */
typealias PolicyAcceptedResponse = StatusHolder
