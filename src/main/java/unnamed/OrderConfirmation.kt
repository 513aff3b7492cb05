package unnamed

/**
 * Response carrying an order ID and whether a confirmation was shown.
 */
class OrderConfirmation(
    /** Order ID. */
    val orderId: Long,
    /**
     * Confirmation flag indicating if the confirmation was shown.
     */
    val confirmationShown: Boolean
) : BaseResponse(0)
