package unnamed

import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * Handles packet serialization — building the wire payload from an EncryptedRequest. Both forms
 * carry the driver's login and device (identify).
 */
object RequestFormatter {
    private const val CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8"
    private const val KEY_PREFIX = "hGi53"

    /**
     * Builds an ApiRequest from an EncryptedRequest.
     */
    fun buildRequest(request: EncryptedRequest): ApiRequest {
        identify(request.body)
        return ApiRequest.Builder(request.typeName)
            .setEncryption(request.encryption)
            .post(request.body)
            .addHeader("Content-Type", CONTENT_TYPE)
            .build()
    }

    /**
     * Builds the full payload string with authentication and optional encryption.
     */
    fun buildPayload(request: EncryptedRequest): String {
        val requestBody = request.body

        // Short form for coordinate requests while SdcCache is active
        if (request.type == RequestType.SEND_COORDINATES && SdcCache.isCacheBlocked()) {
            return buildString {
                append("*")
                append(requestBody.getValue("X") ?: "")
                append(",")
                append(requestBody.getValue("Y") ?: "")
                append(",")
                append(requestBody.getValue("spd") ?: "")
                append(",")
                append(SdcCache.getVersion())
                append("*")
            }.also { logDebug("Sender", "TCP [SDC] $it") }
        }
        
        // Full path: build authenticated payload
        SdcCache.reset()
        identify(requestBody)
        val tcpPass = buildAuthToken()

        var payload = "nameTCP=DRIVER_ANDROID" +
                      "&passTCP=$tcpPass" +
                      "&$requestBody"

        // Apply AES encryption if requested
        if (request.encryption == ApiRequest.Encryption.AES && CryptoManager.aesEnabled) {
            val keyPair = CryptoManager.aesKey
            if (keyPair.isValid()) {
                val encrypted = AesCipher.encryptString(keyPair.value, payload)
                if (encrypted != null) {
                    payload = "cr_data=$encrypted&cr_key=${keyPair.id}"
                }
            }
        }

        return "*$payload*"
    }

    /** Every request names the driver (the login, PASSWORD) and the device it comes from (the background worker's too). */
    fun identify(params: RequestParams) {
        params.addString("phone", AccountManager.getPassword())
        params.addString("udid", DeviceIdProvider.udid)
    }

    /**
     * Builds the TCP authentication token from the current date.
     */
    private fun buildAuthToken(): String {
        val cal = Calendar.getInstance()
        val dateStr = try {
            val serverTime = Date(ServerTime.getServerTimeMillis())
            val dateText = DateFormats.date.format(serverTime)
            val tokenSuffix = serverTime.date.toString()
            Pair(dateText, tokenSuffix)
        } catch (e: ParseException) {
            val dateText = DateFormats.date.format(cal.time)
            val tokenSuffix = cal.get(Calendar.DAY_OF_MONTH).toString()
            Pair(dateText, tokenSuffix)
        }

        val tokenDate = dateStr.first
        val dayStr = dateStr.second
        
        val encodedDate = Codecs.KeyCodec.encode(tokenDate)
        val fullToken = "$KEY_PREFIX$dayStr$encodedDate"
        
        // Drop the character at index 10
        return fullToken.substring(0, 10) + fullToken.substring(11)
    }
}
