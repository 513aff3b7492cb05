package unnamed

/** Bits of a notice's flags ("options") as the server sets them. */
object NoticeRules {
    object Bits {
        /** The notice is kept among the driver's messages. */
        fun importantBit(): Int = 0

        /** The notice asks to send documents again. */
        fun resendDocsBit(): Int = 1
    }
}
