/*
 * Response with no fields beyond the status code passed to BaseResponse.
 */
package unnamed

class StatusResult(status: Int) : BaseResponse(status)
