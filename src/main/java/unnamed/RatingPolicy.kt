package unnamed

/**
 * Which finished orders' clients the driver may still rate: those the server allowed ("can_rate",
 * kept by RatingRequests) and not yet rated from this device.
 */
object RatingPolicy {
    val instance: RatingPolicy get() = this

    fun canRate(order: OrderModel): Boolean = canRate(order.orderId)

    fun canRate(orderId: Long): Boolean {
        val id = orderId.toString()
        return id in ids(AppSettings.clientRatingRatedOrders.value) && id !in ids(AppSettings.clientRatingAlreadyRatedIds.value)
    }

    @Synchronized
    fun markRated(orderId: Long) {
        val rated = ids(AppSettings.clientRatingAlreadyRatedIds.value)
        if (orderId.toString() !in rated) AppSettings.clientRatingAlreadyRatedIds.value = (rated + orderId.toString()).joinToString(";")
    }

    private fun ids(value: String?) = (value ?: "").split(";").filter { it.isNotEmpty() }
}
