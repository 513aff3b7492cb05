/*
 * Response with an interval-error flag and an integer; status goes to BaseResponse.
 */
package unnamed

class PeriodCheckResult(val isIntervalError: Boolean, val intervalOrPeriod: Int, status: Int) : BaseResponse(status)
