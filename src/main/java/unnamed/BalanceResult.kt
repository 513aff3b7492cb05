/*
 * Response carrying a balance integer plus the status passed to BaseResponse.
 */
package unnamed

class BalanceResult (val balance: Int, status: Int) : BaseResponse(status)
