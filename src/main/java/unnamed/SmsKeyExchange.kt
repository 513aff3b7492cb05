/*
 * Holds the registration crypto session. sendSmsCode starts a Diffie-Hellman exchange using the
 * phone number and SMS code. The server's reply gives the shared secret, which is encoded and
 * stored both in memory and in app settings. As a body transform, the object encrypts outgoing
 * bodies and decrypts responses with the current session. The session is built from the saved
 * settings, so a key saved in an earlier run is reused until clearSession drops it and resets the
 * key pair.
 */
package unnamed

import java.math.BigInteger
import okhttp3.RequestBody

object SmsKeyExchange : BodyTransform {
    override fun decompress(response: String): String {
        return CryptoManager.decryptWith(response, session)
    }

    val keyData = DiffieHellman()
    /**
     * Loaded from settings when the object first initializes, and replaced only by saveKey or
     * clearSession.
     */
    var session: KeyData? = KeyData(
        AppSettings.registrationCryptoKey.value ?: "",
        AppSettings.registrationCryptoKeyId.value ?: "",
        AppSettings.registrationCryptoKeyValidTo.value
    )
        private set

    override fun encryptBody(request_body: RequestParams, encryption: ApiRequest.Encryption): RequestBody {
        return CryptoManager.buildBody(request_body, encryption, session).first
    }

    fun clearSession() {
        session = null
        keyData.reset()
    }

    fun sendSmsCode(phone: String, sms_code: String, success: () -> Unit, error: () -> Unit) {
        RequestSender.sendHttp(
            Api.PultUtApi.generateCryptoKeys(
                phone, sms_code,
                keyData.generator.toString(),
                keyData.getPrime().toString(),
                keyData.getPublicKey().toString()
            ), { response ->
                if (response.optInt("status") == 1) {
                    val key_id = response.optString("key_id")
                    val b = BigInteger(response.optString("B"))
                    // A missing key_ttl becomes -1.
                    val key_ttl = response.optLong("key_ttl", -1)
                    saveKey(b, key_id, key_ttl)
                    success()
                } else {
                    error()
                }
            },
            { error() }, timeoutSec = 10
        )
    }

    private fun saveKey(b: BigInteger, key_id: String, key_ttl: Long) {
        val cs = keyData.computeSharedSecret(b)
        val secret = Codecs.KeyCodec.encodeKey(cs)
        // the key is treated as expired 30 minutes before its TTL runs out
        val valid_to = System.currentTimeMillis() + key_ttl * 1000 - 1800000
        // With key_ttl 3600, valid_to is the current time plus 1,800,000 ms. A ttl of 1800 or
        // less, including the default -1, puts valid_to in the past.
        session = KeyData(secret, key_id, valid_to)
        AppSettings.registrationCryptoKey.value = secret
        AppSettings.registrationCryptoKeyId.value = key_id
        AppSettings.registrationCryptoKeyValidTo.value = valid_to
    }

    fun hasActiveSession(): Boolean {
        // False when there is no session, and otherwise whatever KeyData's isValid reports.
        return session?.isValid() == true
    }
}
