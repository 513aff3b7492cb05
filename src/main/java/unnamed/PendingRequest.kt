/*
 * Encrypted request queued under a transaction id, with a mutable attempt counter and last-send
 * time that start at zero and the creation time.
 */
package unnamed

class PendingRequest(
        val trans_id: Int,
        val request: EncryptedRequest,
        var count_attempt_to_send: Int = 0,
        var last_send_attempt: Long = System.currentTimeMillis()
) {
    /**
     * Equality covers all four fields, including the mutable counter and timestamp, so two
     * instances stop matching once either of those changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PendingRequest) return false
        if (trans_id != other.trans_id) return false
        if (request != other.request) return false
        if (count_attempt_to_send != other.count_attempt_to_send) return false
        return if (last_send_attempt != other.last_send_attempt) false else true
    }

    /**
     * Hashes the same four fields with the 31 multiplier, in constructor order.
     */
    override fun hashCode(): Int {
        var result = trans_id
        result = 31 * result + request.hashCode()
        result = 31 * result + count_attempt_to_send
        result = 31 * result + last_send_attempt.hashCode()
        return result
    }

    override fun toString(): String {
        // Shows the type name, the id and the attempts against a fixed 3, for example "<type> 12
        // 1/3".
        return request.type.name + " " + trans_id + " " + count_attempt_to_send + "/3"
    }

}
