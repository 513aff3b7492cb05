/*
 * Looks up an order by id in three sources. updatePrice sets accelDriverPrice on the match found
 * in each source, and findOrder returns the first match, checking the sources in the order listed.
 */
package unnamed

object OrderPriceUpdater {
    fun updatePrice(order_id: Long, price: Int) {
        OpenOrdersLoader.instance.findOrderById(order_id)?.accelDriverPrice = price
        OrdersPoolLoader.instance.findOrder(order_id)?.accelDriverPrice = price
        OrdersPoolLoader2.findOrderById(order_id)?.accelDriverPrice = price
    }

    fun findOrder(order_id: Long): OrderModel? {
        return OpenOrdersLoader.instance.findOrderById(order_id) ?: OrdersPoolLoader.instance.findOrder(order_id) ?: OrdersPoolLoader2.findOrderById(order_id)
    }
}
