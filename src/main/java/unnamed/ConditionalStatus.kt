package unnamed

/**
 * Status 174.
 */
class ConditionalStatus(status: Int) : BaseResponse(status)
