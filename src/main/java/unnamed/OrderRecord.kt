package unnamed

/**
 * Carries only the order id and adds nothing to BaseEvent.
 */
class OrderRecord(val orderId: Long) : BaseEvent()
