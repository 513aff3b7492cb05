package unnamed

/**
 * The server asks to show a page: its address and title.
 */
class OpenUrlResponse(val url: String, val title: String, status: Int) : BaseResponse(status)
