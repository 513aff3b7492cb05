/*
 * Response carrying only the status passed to BaseResponse.
 */
package unnamed

class StatusResult2(status: Int) : BaseResponse(status)
