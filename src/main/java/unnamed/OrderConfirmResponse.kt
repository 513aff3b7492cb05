/*
 * A reply naming an order and the request type it answers, with the reply's status.
 */
package unnamed

class OrderConfirmResponse(val order_id: Long, val request: RequestType, status: Int) : BaseResponse(status)
