package unnamed

/**
 * Whether messages are read aloud (sts 200, "c_auto_read").
 */
class AutoReadEvent(val autoRead: Int, status: Int) : BaseResponse(status)
