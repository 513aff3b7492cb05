package unnamed

/**
 * Holds the full operation list, its grouped form, and the status.
 */
class GroupedDataResult(
    val allData: List<BalanceOperation>,
    val groupedData: List<BalanceOperation>,
    status: Int
) : BaseResponse(status)
