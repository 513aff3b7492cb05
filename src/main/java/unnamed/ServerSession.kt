package unnamed

/**
 * The session with the server: the AES key and the routes it gave. reset() drops both, so the next
 * request starts a new key exchange (the base or server changed).
 */
object ServerSession {
    fun reset() {
        CryptoManager.clearKeys()
        ApiConfig.setRoutes(emptyMap())
    }
}
