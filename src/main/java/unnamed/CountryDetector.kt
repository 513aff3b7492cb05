/*
 * Resolves the device's two-letter country code and keeps the answer in memory for the life of the
 * process. The suspending lookup runs on a private background scope and tries telephony data and
 * two public IP lookup services in turn. It caches whatever it ends with, null included, and
 * callers that arrive while a request is active await that request. A separate synchronous call
 * reads telephony data only and caches nothing.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.json.JSONObject

object CountryDetector {
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Separates a lookup that resolved to null from a lookup that has not happened yet.
     */
    private var countryResolved: Boolean = false
    private var cachedCountry: String? = null
    private var cachedCountryRequest: Deferred<String?>? = null
    /**
     * Drops the manufacturer when the model already begins with it: manufacturer "abc" with model
     * "abc x1" gives "abc x1", and with model "x1" gives "abc x1".
     */
    private val deviceName by lazy {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val model = Build.MODEL.lowercase()

        if (manufacturer.isEmpty() && model.isEmpty()) {
            ""
        } else if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    suspend fun detectCountry(context: Context): String? {
        return when {
            countryResolved -> cachedCountry
            // A request that is still in flight is awaited rather than started a second time.
            cachedCountryRequest?.isActive == true -> cachedCountryRequest?.await()
            cachedCountryRequest?.isActive == true -> cachedCountryRequest?.await()
            else -> {
                // Network country first, then IP lookup services, then the SIM country
                val request = scope.async {
                    // Returned as the last resort without the two-character check, so it may be
                    // null or empty.
                    var simCountry: String? = null
                    try {
                        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val networkCountry: String? = tm.networkCountryIso
                        // Only an exact two-character network code ends the lookup early.
                        if (networkCountry != null && networkCountry.length == 2) {
                            return@async networkCountry
                        } else {
                            simCountry = tm.simCountryIso
                        }
                    } catch (ex: Exception) {
                    }
                    try {
                        // optString yields an empty string when "country" is missing, which fails
                        // the length check and falls through to the next source.
                        val countryResponse = fetchUrl("https://ipinfo.io/json")
                        if (countryResponse != null && countryResponse.isNotEmpty()) {
                            val json = JSONObject(countryResponse)
                            val value = json.optString("country")
                            if (value.length == 2) {
                                return@async value
                            }
                        }
                    } catch (ex: Exception) {
                    }
                    try {
                        val countryResponse = fetchUrl("https://ipapi.co/json/")
                        if (countryResponse != null && countryResponse.isNotEmpty()) {
                            val json = JSONObject(countryResponse)
                            val value = json.optString("country")
                            if (value.length == 2) {
                                return@async value
                            }
                        }
                    } catch (ex: Exception) {
                    }
                    simCountry
                }
                // Stored before awaiting so concurrent callers find it active; a null result is
                // cached too, so it is not retried.
                cachedCountryRequest = request
                val result = request.await()
                cachedCountry = result
                countryResolved = true
                return result
            }
        }
    }

    /**
     * Checks the SIM before the network, the reverse of detectCountry, and makes no network
     * request; any exception yields null.
     */
    fun getSimCountry(context: Context): String? {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = tm.simCountryIso
            if (simCountry.isNotEmpty() && simCountry.length == 2) {
                return simCountry
            }
            val networkCountry = tm.networkCountryIso
            if (networkCountry.isNotEmpty() && networkCountry.length == 2) { // network Country
                return networkCountry
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * Blocking GET with two-second connect and read timeouts; it returns the body, with each line
     * followed by a newline, only on HTTP 200, and null otherwise.
     */
    private fun fetchUrl(urlString: String): String? {
        try {
            val url = URL(urlString)
            with(url.openConnection() as HttpsURLConnection) {
                allowUserInteraction = false
                instanceFollowRedirects = true
                requestMethod = "GET"
                connectTimeout = 2000
                readTimeout = 2000
                connect()
                val code = responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    val stream = inputStream
                    val bufferedReader = BufferedReader(InputStreamReader(stream))
                    val sb = StringBuilder()
                    var line: String? = bufferedReader.readLine()
                    while (line != null) {
                        sb.append(line).append("\n")
                        line = bufferedReader.readLine()
                    }
                    stream.close()
                    return sb.toString()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Never starts a lookup; null means either that no lookup has finished or that the lookup
     * resolved to null.
     */
    fun getCachedCountry() = if (countryResolved) cachedCountry else null
}
