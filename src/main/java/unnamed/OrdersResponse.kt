/*
 * Response carrying a list of orders together with the base status code.
 */
package unnamed

class OrdersResponse(
        val orders: ArrayList<OrderModel>,
        status: Int
) : BaseResponse(status)
