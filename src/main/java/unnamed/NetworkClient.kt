/*
 * Runs an HTTP request through the shared OkHttp client, turns the body into JSON, and retries on
 * failure. execute prepares the call, adjusts its timeout and delay, and wraps performRequest,
 * which reads the body, optionally maps it through crypto and may cache it. Any exception becomes
 * a NetworkFailure. Once no retry is left, the call is finished in HttpClientHolder and the result
 * goes to all registered listeners.
 */
package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject

class NetworkClient(
    val crypto: NetworkCrypto?,
    val logger: Logger,
    val mapper: ResponseMapper,
) {
    /**
     * Retries by recursion while the result is a NetworkFailure; listeners hear only the final
     * result, once.
     */
    suspend fun execute(
        request: RequestCall,
        attempt: Int = 1
    ): NetworkResult<JSONObject> {
        // The attempt runs in the shared scope and is awaited, so the caller suspends until it
        // ends.
        val result = CoroutineScopeHolder.scope.async {
            if (attempt <= 1) {
                request.prepare()
            }
            val originalRequest = request.request
            // The timeout is applied only when it differs from 8000 ms.
            if (request.timeoutMillis != 8000L) {
                HttpClientHolder.applyTimeout(
                    request = originalRequest,
                    timeoutMs = request.timeoutMillis
                )
            }
            // The delay comes before every attempt, including the first.
            if (request.retryDelayMillis > 0L) {
                delay(request.retryDelayMillis)
            }

            try {
                val tag = originalRequest.tag()
                val tagObject = (tag as? RequestTag)
                // The log label comes from a RequestTag first, then a String tag, else "UNKNOWN";
                // a tag "login" is logged as "LOGIN".
                val name = tagObject?.label() ?: tag as? String ?: "UNKNOWN"

                logDebug("${name.uppercase()} ${originalRequest.url} ${tagObject?.details()}")

                request.prepare()
                performRequest(
                    request = originalRequest,
                    cacheDetails = null
                ).also {
                    logDebug("${name.uppercase()} ${originalRequest.url} $it")
                }
            } catch (e: Exception) {
                // Any exception becomes a NetworkFailure, which is what makes a retry possible
                // below.
                NetworkFailure(e)
            }
        }.await()

        // Stops on success, when retryCount is 0 or less, or once attempt reaches retryCount; with
        // retryCount 3 a failing request runs attempts 1, 2 and 3, then returns the third failure.
        if (result !is NetworkFailure ||
            request.retryCount <= 0 ||
            attempt >= request.retryCount
        ) {
            HttpClientHolder.finish(request.request)
            // Listeners are iterated under the registry's own lock, so changes made under that
            // lock cannot happen during delivery.
            synchronized(ListenerRegistry.listeners) {
                ListenerRegistry.listeners.forEach { it.handle(null, result) }
            }
            return result
        }
        return execute(request, attempt + 1)
    }

    private suspend fun performRequest(
        request: Request,
        cacheDetails: CacheDetails?
    ): NetworkResult<JSONObject> {
        val responseBody: ResponseBody? = HttpClientHolder.client
            .newCall(request)
            .execute()
            .body
        // A missing body gives UnknownError, and a null mapped payload gives UnknownResponseError.
        return try {
            if (responseBody == null) {
                return NetworkFailure(UnknownError())
            }

            var payload: String? = responseBody.string()
            if (crypto != null) {
                payload = payload?.let { crypto.map(it) }
            }
            if (payload == null) {
                return NetworkFailure(UnknownResponseError())
            }

            val responseJson = JSONObject(payload)
            // The JSON is cached only when cache details are given and the mapper reads the status
            // as OK.
            if (cacheDetails != null && mapper.parseResult(responseJson) == OperationStatus.OK) {
                AppDatabase.CacheDao.putCache(
                    value = responseJson,
                    cacheInfo = cacheDetails
                )
            }
            CachedSuccess(responseJson)
        } catch (e: Exception) {
            NetworkFailure(e)
        } finally {
            // The body is closed on every path, including the early returns.
            responseBody?.close()
        }
    }

    fun logDebug(text: String) {
        logger.log(
            tag = "NetworkClient",
            message = text
        )
    }

    fun createCallRequest(request: Request): RequestCall = RequestCall(this, request)

    companion object
}
