/*
 * Response type holding nothing beyond the status code given to BaseResponse.
 */
package unnamed

class SuccessStatusResult(statusCode: Int) : BaseResponse(statusCode)
