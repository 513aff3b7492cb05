package unnamed

/**
 * Adds no state of its own; the status is passed unchanged to BaseResponse.
 */
class ErrorStatus2(status: Int) : BaseResponse(status) {
}
