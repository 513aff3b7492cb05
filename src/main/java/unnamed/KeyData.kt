package unnamed

/**
 * A session key from a Diffie-Hellman exchange: the key string, the id the server knows it by, and
 * the time (epoch ms) it is good until.
 */
class KeyData(value: String, id: String, validTo: Long) {
    var value: String = value
        private set
    var id: String = id
        private set
    var validTo: Long = validTo
        private set

    fun isValid(): Boolean = value.isNotEmpty() && id.isNotEmpty() && validTo > System.currentTimeMillis()

    fun clear() {
        value = ""
        id = ""
        validTo = -1L
    }
}
