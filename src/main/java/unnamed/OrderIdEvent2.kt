package unnamed

/**
 * Event carrying only an order id, with no status or other payload.
 */
class OrderIdEvent2(val order_id: Long) : BaseEvent()
