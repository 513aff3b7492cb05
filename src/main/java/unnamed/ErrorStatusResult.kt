/*
 * Response type holding nothing beyond the status code given to BaseResponse.
 */
package unnamed

class ErrorStatusResult(statusCode: Int) : BaseResponse(statusCode)
