/*
 * Response holding route track points plus a promo discount and price multiplier, with a status
 * supplied by the caller.
 */
package unnamed

class PromoWayResult(
        val ways: List<TrackPoint>,
        val promoDiscount: Int,
        val priceMultiplier: Double,
        status: Int
) : BaseResponse(status)
