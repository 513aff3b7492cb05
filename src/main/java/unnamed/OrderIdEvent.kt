/*
 * Response carrying an order id; the status is passed on to BaseResponse.
 */
package unnamed

class OrderIdEvent(
        val order_id: Long,
        status: Int
) : BaseResponse(status)
