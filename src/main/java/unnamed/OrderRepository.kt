package unnamed

/**
 * Tells the order lists that an order left the driver (closed here or by the taximeter), so they
 * drop it at once; the next load fetches the lists afresh.
 */
object OrderRepository : CallbackRegistry<OrderRepository.Listener>() {

    interface Listener {
        fun onOrderIdReceived(orderId: Long)
    }

    fun onOrderClosed(orderId: Long) = removeOrder(orderId)

    fun removeOrder(orderId: Long) {
        ExecutingOrders.resetLastLoadTime()
        for (listener in callbacks()) {
            listener.onOrderIdReceived(orderId)
        }
    }
}
