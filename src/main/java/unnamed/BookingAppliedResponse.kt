package unnamed

/**
 * The booking application was saved.
 */
class BookingAppliedResponse(status: Int) : BaseResponse(status)
