/*
 * Negotiates and applies a session AES key for API traffic. generateKey sends the Diffie-Hellman
 * values g, p and A to the server. A successful reply carries B, from which saveKey derives the
 * key and stores it in AppSettings with its id and expiry; the same reply also installs
 * operation-to-path routes. encryptBody, buildBody and decryptWith use the key to wrap requests
 * and unwrap responses. Failures set a timed block in AppSettings that isTemporarilyDisabled
 * checks, and callbacks queued in the registry are drained once for each exchange outcome.
 */
package unnamed

import android.util.Base64
import java.math.BigInteger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.FormBody
import okhttp3.RequestBody
import org.json.JSONObject

object CryptoManager : CallbackRegistry<ResponseCallback>(), KeyGenerator {

    private val TAG = "CryptoProcessor"

    /**
     * True while the block deadline written by disableAes lies in the future.
     */
    fun isTemporarilyDisabled(): Boolean {
        val settings = AppSettings
        return settings.aesTimeBeforeDisabled.value > System.currentTimeMillis()
    }

    /**
     * Guards against concurrent exchanges: only the caller whose compareAndSet succeeds sends a
     * request.
     */
    private val generating = AtomicBoolean(false)
    /**
     * Start time of the running exchange, used by isEnabled's 30-second watchdog; -1 means none.
     */
    private var generationStartTime = -1L

    var aesKey = loadStoredKey()
        private set
    private val dhParams = DiffieHellman()

    private var failureCount = 0
    private var generationCount = 0
    var aesEnabled = aesKey.isValid()
        private set

    /**
     * Drains the registry before calling the callbacks, so each queued callback is notified
     * exactly once.
     */
    private fun notifyCallbacks(success: Boolean, response: JSONObject? = null) {
        if (!hasCallbacks()) return
        val pending = drainCallbacks()
        for (cb in pending) {
            cb.onResult(success, response)
        }
    }

    /**
     * Missing stored values become empty strings; whether the result counts as usable is left to
     * KeyData.isValid.
     */
    fun loadStoredKey(): KeyData {
        val settings = AppSettings
        return KeyData(
            settings.aesKey.value ?: "",
            settings.aesKeyId.value ?: "",
            settings.aesValidTo.value
        )
    }

    private fun saveKey(
        sharedSecret: BigInteger,
        keyId: String,
        ttlSeconds: Long,
    ) {
        logDebug(TAG, "save_key")
        // The stored key is derived from the server's B and the local Diffie-Hellman state.
        val keyHex = Codecs.KeyCodec.encodeKey(dhParams.computeSharedSecret(sharedSecret))
        // The key is treated as expired 30 minutes before the server's TTL runs out
        val validTo = System.currentTimeMillis() + ttlSeconds * 1000L - 30 * 60 * 1000L

        aesKey = KeyData(keyHex, keyId, validTo)
        failureCount = 0
        generationCount = 0
        aesEnabled = true
        generationStartTime = -1L

        val settings = AppSettings
        settings.aesValidTo.value = validTo
        settings.aesKey.value = keyHex
        settings.aesKeyId.value = keyId
    }


    override fun decompress(response: String): String {
        return decryptWith(response, aesKey)
    }

    /** True when a new key exchange is needed: AES not blocked, user authorized and no valid key. */
    override fun isReady(): Boolean {
        return when {
            isTemporarilyDisabled() -> false
            AccountManager.getPassword().isEmpty() -> {
                logDebug(TAG, "Not authorized")
                false
            }
            else -> !aesKey.isValid()
        }
    }

    override fun encryptBody(request: RequestParams, encryption: ApiRequest.Encryption): RequestBody {
        // AES is used only when it is requested and enabled; otherwise a null key makes buildBody
        // fall back to the plain form body.
        val key = if (encryption == ApiRequest.Encryption.AES && aesEnabled) aesKey else null
        return buildBody(request, encryption, key).first
    }

    override fun isEnabled(): Boolean {
        // Watchdog: an exchange running for more than 30 s is abandoned and AES is blocked for the
        // short 10-minute period. The result tells whether an exchange is still in progress.
        if (generating.get() && System.currentTimeMillis() - generationStartTime > TimeUnit.SECONDS.toMillis(
                30
            )
        ) {
            generating.set(false)
            disableAes()
        }
        return generating.get()
    }

    override fun handleResponse(response: JSONObject): Boolean {
        // A -405 status here means the server rejected the key, so it is dropped and the response
        // is reported as unusable.
        if (response.optInt("status", 0) == -405) {
            logDebug(TAG, "generate_aes_key incorrect response")
            resetAesKey()
            return false
        }
        return true
    }

    override fun generateKey(callback: ResponseCallback?, initialRequestTag: String?) {
        // The callback is queued even when an exchange is already running, so it receives that
        // exchange's outcome.
        if (callback != null) addCallback(callback)
        if (!generating.compareAndSet(false, true)) return

        logDebug(TAG, "generate Key")
        generationCount += 1
        // AES stays off until saveKey succeeds.
        aesEnabled = false
        generating.set(true)
        generationStartTime = System.currentTimeMillis()

        val g = dhParams.generator.toString()
        val p = dhParams.getPrime().toString()
        val A = dhParams.getPublicKey().toString()

        val request = PultRequests.AesKeyApi.generateAesKey(g, p, A, initialRequestTag)
        logDebug("Sender", "HTTP GENERATE_AES_KEY $request")

        ObservedRequestClient<JSONObject>(JSONObject::class.java)
            .setRequest(request)
            .setSkipCache(true)
            .setRetry(2)
            .setTimeout(15L, TimeUnit.SECONDS)
            .setOnResponse { _, response ->
                logDebug("Sender", "HTTP Response GENERATE_AES_KEY $response")
                generating.set(false)
                val status = response.optInt("sts")

                // Status 113 is success; B is the server's public value.
                if (status == 113) {
                    val B = BigInteger(response.optString("B"))
                    val keyId = response.optString("key_id")
                    val ttl = response.optLong("key_ttl", -1L)
                    saveKey(B, keyId, ttl)
                    notifyCallbacks(true)
                } else {
                    when (status) {
                        -407 -> {
                            // -407 counts toward the failure limit, which can escalate to the
                            // 12-hour block; -405 and -406 always block for 10 minutes.
                            disableAes(false)
                            notifyCallbacks(false, response)
                        }
                        -405, -406 -> {
                            disableAes(true)
                            notifyCallbacks(false, response)
                        }
                        else -> notifyCallbacks(false, response)
                    }
                }

                // Routes are replaced on every response, whatever its status. Example:
                // {"p":"api/x","v":["a","b"]} maps both a and b to "/api/x", and entries with an
                // empty operation are skipped.
                val mappingsArray = response.optJSONArray("array")
                if (mappingsArray != null) {
                    val routes = HashMap<String?, String?>()
                    for (i in 0 until mappingsArray.length()) {
                        val item = mappingsArray.getJSONObject(i)
                        val path = item.optString("p")
                        val values = item.optJSONArray("v")
                        if (values != null) {
                            for (j in 0 until values.length()) {
                                val operation = values.getString(j)
                                if (operation.isNotEmpty()) {
                                    routes[operation] = if (!path.startsWith("/")) "/$path" else path
                                }
                            }
                        }
                    }
                    ApiConfig.setRoutes(routes)
                } else {
                    ApiConfig.setRoutes(HashMap<String?, String?>())
                }
            }
            .setOnError { error ->
                logDebug("Sender", "HTTP ERROR $request $error")
                // A transport error clears the flag and blocks AES for 10 minutes.
                generating.set(false)
                disableAes()
                notifyCallbacks(false)
            }
            .runRequest()
    }

    /**
     * Full reset: removes the stored key, its expiry and any block, zeroes the counters and clears
     * the Diffie-Hellman state, then fails any pending callbacks.
     */
    fun clearKeys() {
        logDebug(TAG, "clear")
        val settings = AppSettings
        settings.aesKey.remove()
        settings.aesValidTo.remove()
        settings.aesTimeBeforeDisabled.remove()

        failureCount = 0
        generationCount = 0
        aesEnabled = false
        generationStartTime = -1L
        aesKey.clear()
        dhParams.reset()
        disableGenerating()
    }

    /**
     * Peels layers recursively, since a decrypted or decompressed payload may be wrapped again.
     * When a layer cannot be handled, because the key is invalid or decoding fails, the text from
     * the last successful step is returned unchanged.
     */
    fun decryptWith(response: String, key: KeyData?): String {
        var decrypted = response
        if (response.startsWith("~=")) {
            if (key != null && key.isValid()) {
                // Drops the two-character "~=" marker before decrypting.
                val ciphertext = response.substring(2)
                Codecs.decryptWithKey(key.value, ciphertext)?.let {
                    decrypted = decryptWith(it, key)
                }
            }
        } else if (response.startsWith("zlib")) {
            val parts = response.split("|")
            // Example: "zlib|c|x|DATA" splits into four parts, and only the last part is
            // Base64-decoded and decompressed.
            if (parts.size >= 4) {
                val checksum = parts[1]
                val encoded = parts.last()
                val raw = Base64.decode(encoded.toByteArray(), Base64.NO_WRAP)
                Codecs.Compressor.decompress(raw)?.let {
                    decrypted = decryptWith(it, key)
                }
            }
        }
        return decrypted
    }

    /**
     * A short block lasts 10 minutes. With onShortTime false, failureCount is incremented first:
     * failures 1 to 3 still give 10 minutes, and the fourth and later give 12 hours.
     */
    fun disableAes(onShortTime: Boolean = true) {
        var shortBlock = onShortTime
        if (!onShortTime) failureCount += 1
        if (!onShortTime) {
            shortBlock = failureCount <= 3
        }
        logDebug(TAG, "Disable AES on " + (if (shortBlock) "10 min" else "12 h"))
        disableGenerating()
        val blockMs = if (shortBlock) TimeUnit.MINUTES.toMillis(10) else TimeUnit.HOURS.toMillis(12)

        val settings = AppSettings
        settings.aesTimeBeforeDisabled.value = System.currentTimeMillis() + blockMs
        // Removing the expiry together with setting the deadline stops the stored key from being
        // treated as current.
        settings.aesValidTo.remove()
    }

    /**
     * Turns AES off and fails pending callbacks; the generating flag and the key itself are left
     * as they are.
     */
    fun disableGenerating() {
        logDebug(TAG, "disableGenerating")
        aesEnabled = false
        generationStartTime = -1L
        generationCount = 0
        notifyCallbacks(false)
    }

    /**
     * Returns the encryption actually applied, which is NONE when AES was requested but the key
     * was invalid or encryption returned null. In that case the request's own plain form body is
     * used.
     */
    fun buildBody(
        request: RequestParams,
        encryption: ApiRequest.Encryption,
        key: KeyData?
    ): Pair<RequestBody, ApiRequest.Encryption> {
        var current = ApiRequest.Encryption.NONE
        val body = FormBody.Builder()
        when (encryption) {
            ApiRequest.Encryption.AES -> {
                if (key != null && key.isValid()) {
                    val encrypted = AesCipher.encryptString(key.value, request.toString())
                    if (encrypted != null) {
                        body.add("cr_data", encrypted)
                        body.add("cr_key", key.id)
                        current = ApiRequest.Encryption.AES
                    }
                }
            }
            ApiRequest.Encryption.TURNOVERS -> {
                val lz = Codecs.encodeText(request.toString())
                body.add("*", lz)
                current = ApiRequest.Encryption.TURNOVERS
            }
            else -> {}
        }
        val builder = if (current == ApiRequest.Encryption.NONE) {
            request.buildFormBody()
        } else {
            body
        }
        return builder.build() to current
    }

    /**
     * Unlike clearKeys, this keeps failureCount and the stored key setting, but clears the
     * in-memory key and lifts any block.
     */
    fun resetAesKey() {
        logDebug(TAG, "Incorrect AES key")
        disableGenerating()
        aesKey.clear()
        dhParams.reset()
        val settings = AppSettings
        settings.aesTimeBeforeDisabled.remove()
        settings.aesValidTo.remove()
    }
}
