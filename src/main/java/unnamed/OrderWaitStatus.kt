/*
 * Response that carries the minutes until an order, with status handed to BaseResponse.
 */
package unnamed

class OrderWaitStatus(val minsToOrder: Int, status: Int) : BaseResponse(status)
