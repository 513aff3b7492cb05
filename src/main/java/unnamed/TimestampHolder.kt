package unnamed

open class TimestampHolder {

    /**
     * Zero until assigned; no unit or clock is enforced here.
     */
    var timestamp: Long = 0L

}
