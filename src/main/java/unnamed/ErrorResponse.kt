/*
 * A response that carries error info along with the status it passes to BaseResponse.
 */
package unnamed

open class ErrorResponse(val error: ErrorCodes.ErrorInfo, status: Int) : BaseResponse(status)
