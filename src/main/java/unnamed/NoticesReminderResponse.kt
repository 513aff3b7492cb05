package unnamed

/**
 * Notices are to be loaded again.
 */
class NoticesReminderResponse(status: Int) : BaseResponse(status)
