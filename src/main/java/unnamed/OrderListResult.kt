/*
 * Response holding a TaxiOrder list and a hash string; the status passes to BaseResponse.
 */
package unnamed

class OrderListResult(val orders: List<TaxiOrder>, val hash: String, status: Int) : BaseResponse(status)
