package unnamed

/**
 * Balance less the minimum (floored at 0) and the whole balance (sts 105).
 */
class BalanceValue(val available: Int, val balance: Int, status: Int) : BaseResponse(status)
