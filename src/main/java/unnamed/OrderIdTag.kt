package unnamed

/**
 * The tag of a hot order's marker: the order it stands for.
 */
class OrderIdTag(val orderId: Long)
