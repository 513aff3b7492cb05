package unnamed

/**
 * The server's answer to "what may the driver do with the order" (sts 66): the orders concerned
 * and the reasons the driver may give to cancel.
 */
class CancelOrEditData(val orders: List<OrderSummary>, val cancelReasons: List<String>)

/** The name ResponseParser gives [CancelOrEditData]. */
typealias OrdersReply = CancelOrEditData
