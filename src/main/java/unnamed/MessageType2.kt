/*
 * Maps integer message type codes to named constants.
 */
package unnamed

enum class MessageType2(val type: Int) {

    CMD_MESSAGE(-100),
    ORDER_HAS_CHANGED(-101),
    ORDER_HAS_CHANGED_PAID_WAITING(-102),
    NEED_RESEND_DOCS(-103),

    SIMPLE(0),
    SOS_REQUIRED(1),
    SOS_CANCELED(2),
    ORDER(3),
    AUTO_INSPECTION(4),
    FEEDBACK(5),
    ORDER_CANCELED(6),
    REMOVED_FROM_LINE(7),
    PLAN(8),
    IMPORTANT(9),
    REQUEST_MONEY(10),
    ORDER_RESERVATION_CANCELED(11),
    CLIENT_MESSAGE(12),
    PAYMENT_VERIFIED(13),
    HTML(14),
    CLIENT_LOCATION(15),
    CHAT_CLIENT_MESSAGE(16),
    CHAT_LOGIST_MESSAGE(17),
    CHAT_OKK_MESSAGE(18);

    companion object {
        /**
         * Does a linear search over all entries, and any unknown code, such as 99, falls back to
         * SIMPLE instead of failing.
         */
        fun findByType(type: Int): MessageType2 = values().find { it.type == type } ?: SIMPLE
    }
}
