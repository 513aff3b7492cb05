package unnamed

/**
 * The paid shift is bought (sts 202).
 */
class ShiftBoughtResponse(status: Int) : BaseResponse(status)
