package unnamed

/**
 * The order pool was switched on for the driver.
 */
class PoolActivatedResponse(status: Int) : BaseResponse(status)
