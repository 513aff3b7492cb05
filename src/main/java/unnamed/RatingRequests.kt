package unnamed

/**
 * Orders whose client the driver may rate ("can_rate" 1), kept as ';'-separated ids in
 * CLIENT_RATING_RATED_ORDERS until they are rated.
 */
object RatingRequests {
    @Synchronized
    fun add(orderId: Long) {
        val ids = (AppSettings.clientRatingRatedOrders.value ?: "").split(";").filter { it.isNotEmpty() }
        if (orderId.toString() !in ids) AppSettings.clientRatingRatedOrders.value = (ids + orderId.toString()).joinToString(";")
    }
}
