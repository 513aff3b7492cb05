package unnamed

/**
 * The client is in the car of a cargo order whose waiting timer is to start by itself (sts 49).
 */
class GeofenceTimerResponse(status: Int) : BaseResponse(status)
