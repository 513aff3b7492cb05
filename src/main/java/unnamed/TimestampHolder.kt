package unnamed

open class TimestampHolder {

    /**
     * Zero until assigned; no unit or clock is enforced here.
     */
    var timestamp: Long = 0L

    companion object {
        /** The device clock in milliseconds, as stamps are compared with System.currentTimeMillis. */
        @JvmStatic
        fun now(): Long = System.currentTimeMillis()
    }
}
