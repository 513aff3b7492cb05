package unnamed

/**
 * The driver is blocked (sts 196): the note to show and the error.
 */
class DriverBlockEvent(val note: String?, error: ErrorCodes.ErrorInfo, status: Int) : ErrorResponse(error, status)
