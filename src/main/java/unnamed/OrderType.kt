/*
 * Lists order categories, each with a bit code and a sort position. Several categories share a
 * sort position: 3 for ILS and OPENED_POOL, 6 for STATISTICS and ORDER_BY_ID.
 */
package unnamed

enum class OrderType(val bit: Int, val order_by: Int) {
    BOOK(0, 1),
    EXECUTING(1, 0),
    COMPLETED(2, 2),
    ILS(3, 3),
    PRE_ORDERS(4, 4),
    STATISTICS(5, 6),
    ORDER_BY_ID(6, 6),
    PRE_ORDERS_CHECKLIST(7, 5),
    CANCELED(8, 7),
    OPENED_POOL(9, 3);

    val orderBy: Int get() = order_by

    companion object {
        fun fromCode(type: Int): OrderType = findByBit(type)
        fun fromBit(type: Int): OrderType = findByBit(type)

        fun findByBit(type: Int): OrderType {
            for (orderType in values()) {
                if (orderType.bit == type) return orderType
            }
            // Unknown codes fall back to COMPLETED; for example, fromCode(42) returns COMPLETED.
            return COMPLETED
        }
    }
}
