package unnamed

/**
 * The cargo order on tomorrow is saved (sts 77), the reply to GRUZ_SET_ORDER_ON_TOMORROW.
 */
class TomorrowOrderSavedResponse(status : Int) : BaseResponse(status)
