package unnamed

/**
 * Order list plus its type string. The status is handled by BaseResponse.
 */
class OrderListState(
        val orders: ArrayList<OrderInfo>,
        val type: String,
        status: Int
) : BaseResponse(status) {
}

typealias BookOrderResponse = OrderListState
