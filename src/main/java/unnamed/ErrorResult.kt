/*
 * Response that carries nothing but the status code passed to BaseResponse.
 */
package unnamed

class ErrorResult(status: Int) : BaseResponse(status)
