/*
 * Response carrying only a status code, which is passed on to BaseResponse.
 */
package unnamed

class StatusEvent(status: Int) : BaseResponse(status)
