/*
 * Carries a list of orders and a type string alongside the base status.
 */
package unnamed

class BookOrderResponse(
        val orders: ArrayList<OrderInfo>,
        val type: String,
        status: Int
) : BaseResponse(status) {
}
