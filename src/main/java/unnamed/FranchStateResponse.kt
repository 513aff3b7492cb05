package unnamed

/**
 * Pages of the franchise requests, id to address (sts 209, "array":[[id, url]]).
 */
class FranchStateResponse(val pages: Map<Int, String>, status: Int) : BaseResponse(status)
