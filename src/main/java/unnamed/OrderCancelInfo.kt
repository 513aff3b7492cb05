package unnamed

/**
 * The two lists are separate. Nothing here pairs orders with reasons by index.
 */
class OrderCancelInfo(val orders: List<OrderSummary>, val cancelReasons: List<String>)

/** Orders with the reasons a driver may give for refusing them. */
typealias OrdersReply = OrderCancelInfo

/** The cancel/edit reply (sts 66) carries the same orders and reasons. */
typealias CancelOrEditData = OrderCancelInfo
