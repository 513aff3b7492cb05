/*
 * Response type carrying only the status code passed to BaseResponse.
 */
package unnamed

class PlainStatus(status: Int) : BaseResponse(status)
