/*
 * Maps the integer status codes sent for an order to named order states.
 */
package unnamed

enum class OrderStatus(val status: Int) {
    ACCEPTED(0),

    PROCESS_PAYMENT(1),

    ORDERING(2),

    SUCCESS(3),

    ERROR_TO_ORDERING(4),

    EXPIRED(5),

    CANCELED_BY_CLIENT(6);

    companion object {
        /**
         * Linear search over all values; an unknown code such as 9 falls back to ACCEPTED instead
         * of failing.
         */
        fun fromCode(status: Int): OrderStatus {
            for (o in values()) {
                if (o.status == status) return o
            }
            return ACCEPTED
        }
    }
}
