package unnamed

/**
 * A booking step done (sts 84, 132), with the time to the client when the server gave it (ap.ttc).
 */
class TimestampedStatus(val ttc: Long, status: Int) : BaseResponse(status)
