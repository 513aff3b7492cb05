package unnamed

/**
 * Rating value and its text (sts 204, "d":{r, n}).
 */
class TextEvent(val value: Float, val text: String, status: Int) : BaseResponse(status)
