package unnamed

/**
 * The driver is asked to rate the franchise.
 */
class RateFranchOfferResponse(status: Int) : BaseResponse(status)
