/*
 * Turns the integer code of a chat message kind into an enum value.
 */
package unnamed

enum class MessageType {
    TEXT,
    IMAGE,
    LOCATION,
    FILE;

    companion object {
        /**
         * Codes 0–2 map directly; any other code falls back to TEXT, so FILE is never produced
         * here.
         */
        fun fromCode(type: Int): MessageType {
            return when (type) {
                0 -> TEXT
                1 -> IMAGE
                2 -> LOCATION
                else -> TEXT
            }
        }
    }
}
