package unnamed

/**
 * Balance less the minimum (floored at 0) and the whole balance (sts 105).
 */
class BalanceValue(val available: Int, val balance: Int, status: Int) : BaseResponse(status) {
    /** The fuel cards screen reads the same pair as its limit: what is left of the whole. */
    val used: Int get() = available
    val total: Int get() = balance
}

typealias LimitUsageResult = BalanceValue
