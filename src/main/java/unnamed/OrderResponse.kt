/*
 * Result of an order request with outcome, raw JSON and status; order stays null until a caller
 * sets it.
 */
package unnamed

import org.json.JSONObject

class OrderResponse(
    val result: OrderResult,
    private val response: JSONObject,
    status: Int): StatusBase(status) {

    var order: OrderToConfirmModel? = null

    enum class OrderResult {
        CONFIRMED,
        NEED_UPDATE_ORDER,
        ORDER_ALREADY_TAKEN,
        ORDER_NOT_FOUND,
        ORDER_HASH_INCORRECT
    }
}
