package unnamed

/**
 * Returns the response text unchanged.
 */
class PassThroughResponseMapper : NetworkCrypto {
    /**
     * Strings are immutable, so the same input object is handed back.
     */
    override fun map(response: String) = response
}
