package unnamed

/**
 * What the driver may do with the order: the cancel reasons and edit options (sts 66).
 */
class CancelOrEditState(val cancelOrEditData: CancelOrEditData?, status: Int) : BaseResponse(status)
