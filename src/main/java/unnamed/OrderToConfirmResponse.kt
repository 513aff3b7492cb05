/*
 * A response holding the order to confirm, with its status passed to BaseResponse.
 */
package unnamed

class OrderToConfirmResponse(
    val order: OrderToConfirmModel,
    status: Int
) : BaseResponse(status)
