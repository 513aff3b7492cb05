package unnamed

/**
 * The app version the server asks to update to.
 */
class AppVersionResponse(val version: String) : BaseResponse(0)
