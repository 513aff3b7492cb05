package unnamed

/** A notice for the processing service to announce. */
class NoticeResponse(val notice: NoticeItem) : BaseResponse(0)
