package unnamed

/**
 * The taximeter is to be opened again with its saved state.
 */
class TaximeterRestoreResponse(status: Int) : BaseResponse(status)
