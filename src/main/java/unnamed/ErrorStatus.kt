/*
 * Response type holding only the status forwarded to BaseResponse.
 */
package unnamed

class ErrorStatus(status: Int) : BaseResponse(status)
