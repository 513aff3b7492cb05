/*
 * Server response carrying an integer balance alongside the status handled by BaseResponse.
 */
package unnamed

class BalanceState(
    val balance: Int,
    status: Int
) : BaseResponse(status)
