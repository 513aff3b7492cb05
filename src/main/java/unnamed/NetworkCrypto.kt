package unnamed

/** Turns the body text of a reply into the JSON text to parse; null when it cannot. */
interface NetworkCrypto {
    fun map(response: String): String?
}
