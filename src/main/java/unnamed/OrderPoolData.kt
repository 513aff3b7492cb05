/*
 * Response payload for an order pool: products with limits, types, groups and locations, QR codes
 * with expiry times, group names and a minimum balance.
 */
package unnamed

import java.util.Calendar

class OrderPoolData(
    val products: List<PoolProduct>,
    val codes: List<QrCode>,
    val groups: Map<Int, String>,
    val minBalance: Int,
    status: Int
) : BaseResponse(status) {

    class PoolProduct(
        val name: String,
        val id: Int,
        val limit: Int,
        val group: Int,
        val type: Int,
        val loc: GeoPoint
    )

    class QrCode(
        val id: Int,
        val code: String,
        val qrUrl: String,
        val validUntil: Calendar
    )
}
