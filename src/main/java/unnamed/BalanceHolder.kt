package unnamed

/**
 * Balance history rows and their details (sts 65).
 */
class BalanceHolder(val items: List<*>, val details: List<*>, status: Int) : BaseResponse(status)
