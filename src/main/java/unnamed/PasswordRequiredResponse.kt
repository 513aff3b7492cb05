package unnamed

/**
 * The server wants the login by phone number with an SMS code instead of the nick.
 */
class PasswordRequiredResponse(status: Int) : BaseResponse(status)
