package unnamed

/**
 * An order confirmation screen was shown (or closed) for the order.
 */
class ConfirmationShownResponse(val orderId: Long, val isShown: Boolean) : BaseResponse(0)
