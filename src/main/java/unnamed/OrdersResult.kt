/*
 * A response carrying an orders list and statusBack; status goes to BaseResponse.
 */
package unnamed

class OrdersResult(val orders: ArrayList<OrderModel>, val statusBack: Int, status: Int) :
    BaseResponse(status)
