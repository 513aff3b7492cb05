package unnamed

/**
 * The driver's queue (sts 218, "a").
 */
class QueueResult(val items: List<*>, status: Int) : BaseResponse(status)
