package unnamed

/**
 * The driver's car type, the vehicle types and whether bit 0 of "bl" is set (sts 141).
 */
class OrderTypeEvent(val autoType: Int, val vehicleTypes: List<*>, val blocked: Boolean, status: Int) : BaseResponse(status)
