/*
 * Response carrying a sum limit, passing status to BaseResponse.
 */
package unnamed

class SumLimitStatus(
    private val sumLimit: Int,
    status: Int
) : BaseResponse(status) {
    fun getSumLimit() = sumLimit
}
