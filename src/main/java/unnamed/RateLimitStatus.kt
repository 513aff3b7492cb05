/*
 * Response carrying day and week limits alongside the status code passed to BaseResponse.
 */
package unnamed

class RateLimitStatus(
    val day_limit: Int,
    val week_limit: Int,
    status: Int
) : BaseResponse(status)
