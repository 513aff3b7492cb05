/*
 * Carries an ErrorCodes.ErrorInfo as a BaseResponse built with the value 0.
 */
package unnamed

class ErrorState(val error: ErrorCodes.ErrorInfo) : BaseResponse(0)
