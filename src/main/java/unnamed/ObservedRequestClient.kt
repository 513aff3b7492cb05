/*
 * Runs one JSON HTTP call asynchronously through a shared OkHttp client and reports the outcome
 * through callbacks on the main thread. Callers set a request or request source, callbacks, retry
 * and timeout with the chained setters, then call runRequest or startDelayed. execute may first
 * ask the shared key generator for a key, then enqueues the call. The body goes through the body
 * transform, is parsed as JSON and checked by the generator, then reaches deliver or fail, and
 * fail may start another attempt. A per-instance timeout reaches OkHttp through the shared
 * requestTimeouts map, which TimeoutInterceptor reads.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class ObservedRequestClient<T>(private val klass: Class<T>) {
    companion object {
        /**
         * Shared by every instance and used three ways: as key generator in checkCryptoKey, as
         * fallback body transform in getCrypto and as response check in isValidResponse; null
         * turns off all three.
         */
        @JvmField
        var centralCrypto: KeyGenerator? = null
        /**
         * Built once by getClient from buildClient and then reused, so timeoutMillis is read only
         * when the client is first built.
         */
        var okHttpClient: OkHttpClient? = null
        /**
         * Global default in milliseconds; each instance copies it into time_out when constructed,
         * and execute compares against it to decide on a per-call override.
         */
        var timeoutMillis = 8000L
        /**
         * Keeps zero idle connections with a 1 ms keep-alive, so finished connections are not held
         * for reuse.
         */
        val connectionPool = ConnectionPool(0, 1, TimeUnit.MILLISECONDS)
        /**
         * Per-call timeout overrides in milliseconds, keyed by Request.hashCode(); execute writes
         * entries, the OkHttp callbacks remove them, and TimeoutInterceptor reads them on OkHttp
         * threads, hence the synchronized map.
         */
        val requestTimeouts = Collections.synchronizedMap(HashMap<Int, Long>())


        @JvmStatic
        fun getDetailsProcessor(details: CacheDetails) {
            getDefaultProcessor()
        }

        /**
         * There is no cache
         */
        @JvmStatic
        fun getCacheStub() {
        }

        @JvmStatic
        private fun getDefaultProcessor() {
        }

        /**
         * Sets the shared key generator; calling it with no argument clears it.
         */
        @JvmStatic
        fun configure(central_crypto_processor: KeyGenerator? = null) {
            setCentralCrypto(central_crypto_processor)
        }

        private fun setCentralCrypto(central: KeyGenerator?) {
            centralCrypto = central
        }

        private fun setGlobalTimeout(time_out: Long) {
            timeoutMillis = time_out
        }

        /**
         * Converts to milliseconds, for example 10 with SECONDS stores 10000; affects instances
         * created afterwards and a client not yet built.
         */
        @JvmStatic
        fun setDefaultTimeout(time_out: Long, unit: TimeUnit) {
            val millis = unit.toMillis(time_out)
            setGlobalTimeout(millis)
        }

        /**
         * Applies the default timeout to connect, write and read, turns off OkHttp's own retry on
         * connection failure so retries come only from fail, and adds TimeoutInterceptor so
         * per-call overrides apply.
         */
        fun buildClient() : OkHttpClient.Builder {
            return OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .connectionPool(connectionPool)
                .addInterceptor(TimeoutInterceptor())
                .trustAllCertificates()
        }
    }

    private val threadName = "HTTPProc4"
    /**
     * Created in runRequest; fail and deliver post to it, so runRequest must run before execute
     * reaches either of them.
     */
    private lateinit var mainHandler: Handler
    /**
     * Fixed request from setRequest; when present, getRequest returns it instead of building from
     * requestSource.
     */
    private var request: Request? = null
    private var requestSource: ApiRequest? = null
    /**
     * Per-request body transform; getCrypto prefers it over centralCrypto, and while it is set
     * checkCryptoKey skips the key request.
     */
    private var cryptoProcessor: BodyTransform? = null

    private var on_response: ((HttpResponseHandler, T) -> Unit)? = null
    private var onProgress: ((HttpResponseHandler, T, Long, Long) -> Unit)? = null
    private var on_request_start: (() -> Unit)? = null
    private var on_error: ((IOException?) -> Unit)? = null
    private var on_before_response: (() -> Unit)? = null
    private var on_finish: (() -> Unit)? = null

    /**
     * When null, deliver passes the JSONObject itself on as T.
     */
    private var onResponseParser: ((JSONObject) -> T?)? = null

    private var skipCache = false
    /**
     * Set only by setRequestSource for AES sources; setRequest clears it.
     */
    private var use_aes = false
    private var cacheDetails: CacheDetails? = null
    /**
     * Per-instance timeout in milliseconds, copied from timeoutMillis at construction.
     */
    private var time_out = timeoutMillis
    private var retryEnabled = true
    private var retry_delay = 150L
    /**
     * Total number of attempts, not extra retries: fail retries while retryCount is below it, so
     * the default 1 means no retry.
     */
    private var retryMax = 1
    /**
     * Attempt counter, reset to 1 in runRequest and raised by fail before each retry.
     */
    private var retryCount = 1

    /**
     * Called once OkHttp has finished with the call, so the shared map keeps no entry for it.
     */
    private fun removeTimeout(request: Request) {
        synchronized(requestTimeouts) {
            requestTimeouts.remove(request.hashCode())
        }
    }

    /**
     * A positive delay runs the request later on the main looper; zero or negative runs it at once
     * on the calling thread.
     */
    fun startDelayed(millis: Long) {
        if (millis > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                runRequest()
            }, millis)
        } else {
            runRequest()
        }
    }

    /**
     * Resets the attempt counter and handler, signals on_request_start and starts the first
     * attempt; if no request can be built, nothing happens and no callback runs.
     */
    fun runRequest() {
        retryCount = 1
        mainHandler = Handler(Looper.getMainLooper())
        val request = getRequest()
        val force_bitmap = klass == Bitmap::class.java
        if (cacheDetails != null && !force_bitmap) {
            getDetailsProcessor(checkNotNull(cacheDetails))
        }
        if (request != null) {
            on_request_start?.invoke()
            execute(request)
        }
    }

    /**
     * Builds anew on each call when no fixed request exists, so retries started from fail get a
     * fresh request.
     */
    fun getRequest(): Request? {
        return request ?: requestSource?.toRequest(getCrypto())
    }

    fun getClient(): OkHttpClient {
        if (okHttpClient == null) {
            okHttpClient = buildClient().build()
        }
        return okHttpClient!!
    }

    fun putTimeout(request: Request, timeMillis: Long) {
        synchronized(requestTimeouts) {
            requestTimeouts[request.hashCode()] = timeMillis
        }
    }

    /**
     * Returns true when the call may go ahead. For an AES source with cache not skipped, no
     * per-request transform and a generator that is ready or enabled, it requests a key instead
     * and returns false; the callback then re-enters execute, reports a failure, or delivers the
     * JSON the generator returned.
     */
    fun checkCryptoKey(request: Request): Boolean {
        if (use_aes && !skipCache && cryptoProcessor == null
            && (centralCrypto?.isReady() == true || centralCrypto?.isEnabled() == true)) {
            // The key is the tag field of a TdRequestTag set as the request's tag, or null for a
            // tag of any other type.
            val key = (request.tag() as? TdRequestTag)?.tag
            val timeKeyRequestStarted = System.currentTimeMillis()

            centralCrypto?.generateKey(
                object : ResponseCallback {
                    override fun onResult(success: Boolean, response: JSONObject?) {
                        if (success) {
                            val t = System.currentTimeMillis() - timeKeyRequestStarted
                            // A new attempt happens only while the time spent on the key stays
                            // below time_out times retryMax and isReady is false; with 8000 ms and
                            // 1 the window is 8000 ms.
                            if (t < time_out * retryMax && centralCrypto?.isReady() == false) {
                                getCacheStub()
                                // Without an argument execute rebuilds the request through
                                // getRequest and runs this key check again.
                                execute()
                            } else {
                                getCacheStub()
                                fail(request, IOException("Fail to generate key"))
                            }
                        } else {
                            getCacheStub()
                            if (response != null) {
                                // A failed key call that still returned JSON is handed to deliver
                                // as a network response.
                                deliver(request, HttpResponseHandler.NETWORK, response)
                            } else {
                                fail(request, IOException("Fail to generate key"))
                            }
                        }
                    }
                },
                key
            )
            return false
        }
        return true
    }

    fun execute(in_request: Request? = null) {
        val r = in_request ?: getRequest()
        if (r != null) {
            if (!checkCryptoKey(r)) return
            val currentTimeout = time_out
            // Only a timeout different from the global default is stored, for example
            // setTimeout(20, SECONDS) gives 20000 against 8000; otherwise the client's own
            // timeouts apply.
            if (currentTimeout != timeoutMillis) {
                putTimeout(r, currentTimeout)
            }
            try {
                val requestTime = System.currentTimeMillis()
                getClient().newCall(r).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Both callbacks remove the override first, so every finished call clears
                        // its entry.
                        removeTimeout(r)
                        fail(r, e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        removeTimeout(r)
                        // loadTimeMs runs from enqueue until the response arrives; reading,
                        // transforming and parsing the body are timed separately from bodyStart.
                        val loadTimeMs = System.currentTimeMillis() - requestTime
                        val bodyStart = System.currentTimeMillis()
                        val body = response.body

                        body?.let { res_body ->
                            try {
                                // The body is read whole into a string, transformed, then parsed;
                                // a transform or JSON error lands in the catch below and becomes a
                                // failure.
                                val decrypted = decrypt(res_body.string())
                                val json = JSONObject(decrypted)
                                // The HTTP status is not checked here; any response with a body is
                                // parsed, and only the generator's check can reject it.
                                if (isValidResponse(json)) {
                                    deliver(
                                        r,
                                        HttpResponseHandler.NETWORK,
                                        json,
                                        loadTimeMs,
                                        System.currentTimeMillis() - bodyStart
                                    )
                                } else {
                                    val exception = IOException("Incorrect response $json")
                                    fail(r, exception)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                fail(r, IOException("Exception: ${e.message}"))
                            } finally {
                                // Closed in finally so the body is released on success and on
                                // every error.
                                res_body.close()
                            }
                        }
                            ?: fail(
                                r,
                                IOException("${response.code} ${response.message}")
                            )
                    }
                })
            } catch (e: OutOfMemoryError) {
                // An OutOfMemoryError raised while creating or enqueuing the call becomes an
                // ordinary failure.
                fail(r, IOException("OutOfMemoryError"))
            }
        } else {
            // With no request, fail still gets the chance to retry, because each retry builds the
            // request again.
            fail(null, IOException("Request is NULL"))
        }
    }

    /**
     * With no transform, or when decompress returns null, the text is used unchanged.
     */
    private fun decrypt(input: String): String {
        return getCrypto()?.decompress(input) ?: input
    }

    fun getCrypto(): BodyTransform? {
        return cryptoProcessor ?: centralCrypto
    }

    /**
     * For retryMax 3, failures on attempts 1 and 2 each schedule another attempt on the main
     * looper after retry_delay, and the third failure is reported. The report posts
     * on_before_response, on_error and on_finish as one message.
     */
    private fun fail(request: Request?, e: IOException) {
        if (retryMax > 1 && retryCount < retryMax) {
            retryCount++
            // The retry builds the request again
            Handler(Looper.getMainLooper()).postDelayed({
                execute()
            }, retry_delay)
        } else {
            mainHandler.post {
                on_before_response?.invoke()
                on_error?.invoke(e)
                on_finish?.invoke()
            }
        }
    }

    /**
     * Posts on_before_response, then the result or an error, then on_finish to the same
     * main-thread handler, so they run in that order. The parser itself runs on the calling
     * thread, which for network responses is OkHttp's callback thread.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deliver(
        request: Request?,
        from: HttpResponseHandler,
        data: JSONObject,
        loadTimeMs: Long = 0L,
        xmlMs: Long = 0L
    ) {
        mainHandler.post {
            on_before_response?.invoke()
        }
        var finished = true
        val parser = onResponseParser
        if (parser != null) {
            val starts = System.currentTimeMillis()
            // Parser exceptions are swallowed and handled like a null result.
            val response: T? = try {
                onResponseParser?.invoke(data)
            } catch (err: Exception) {
                null
            }
            val parseTimeMs = System.currentTimeMillis() - starts
            if (response != null) {
                mainHandler.post {
                    on_response?.invoke(from, response)
                    // The second duration adds parse time to body time, for example 40 ms body and
                    // 15 ms parse gives 55.
                    onProgress?.invoke(from, response, loadTimeMs, xmlMs+parseTimeMs)
                }
            } else {
                finished = false
                mainHandler.post {
                    on_error?.invoke(IOException("Response after parse is NULL"))
                }
            }
        } else {
            // Without a parser onProgress gets 0 as the second duration.
            try {
                mainHandler.post {
                    on_response?.invoke(from, data as T)
                    onProgress?.invoke(from, data as T, loadTimeMs, 0L)
                }
            } catch (castException: Exception) {
                finished = false
                mainHandler.post {
                    on_error?.invoke(null)
                }
            }
        }
        // Posted on every path, after the outcome, including a null parse result.
        mainHandler.post { on_finish?.invoke() }
    }

    /**
     * Only an explicit false from the generator rejects; with no generator every parsed response
     * is accepted.
     */
    private fun isValidResponse(json: JSONObject): Boolean {
        return centralCrypto?.handleResponse(json) != false
    }

    /**
     * A count of zero or less leaves both settings unchanged; a delay of zero or less becomes 150
     * ms, so setRetry(2, 0) gives two attempts 150 ms apart.
     */
    fun setRetry(count: Int, delay: Long = 150L): ObservedRequestClient<T> {
        if (count > 0) {
            retryMax = count
            retry_delay = if (delay <= 0) 150L else delay
        }
        return this
    }

    fun setOnError(on_error: ((IOException?) -> Unit)): ObservedRequestClient<T> {
        this.on_error = on_error
        return this
    }

    fun setOnResponse(on_response: ((HttpResponseHandler, T) -> Unit)): ObservedRequestClient<T> {
        this.on_response = on_response
        return this
    }

    /**
     * Leaves a request set by setRequest in place, and getRequest still prefers it.
     */
    fun setRequestSource(request: ApiRequest?, request_crypto: BodyTransform? = null): ObservedRequestClient<T> {
        requestSource = request
        cryptoProcessor = request_crypto
        use_aes = request?.encryption == ApiRequest.Encryption.AES
        return this
    }

    /**
     * Clears use_aes, so a fixed request never goes through the key check.
     */
    fun setRequest(request: Request?, request_crypto: BodyTransform? = null): ObservedRequestClient<T> {
        this.request = request
        cryptoProcessor = request_crypto
        use_aes = false
        return this
    }

    /** The request to run, as the fuel cards' discount code builds it. */
    fun create(request: Request?): ObservedRequestClient<T> = setRequest(request)

    fun setSkipCache(skipCache: Boolean): ObservedRequestClient<T> {
        this.skipCache = skipCache
        return this
    }

    /**
     * Affects only this instance, through the requestTimeouts map, and only when the result
     * differs from timeoutMillis.
     */
    fun setTimeout(time_out: Long, unit: TimeUnit): ObservedRequestClient<T> {
        this.time_out = unit.toMillis(time_out)
        return this
    }

    enum class HttpResponseHandler {
        CACHE, NETWORK,
    }

    /**
     * Applies a stored override to read, write and connect for this call only; with none, the
     * client's defaults apply.
     */
    class TimeoutInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val timeout = (synchronized(requestTimeouts) {
                requestTimeouts[request.hashCode()]
            })?.toInt()
            return timeout?.let {
                chain.withReadTimeout(it, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(it, TimeUnit.MILLISECONDS)
                    .withConnectTimeout(it, TimeUnit.MILLISECONDS)
                    .proceed(request)
            } ?: chain.proceed(request)
        }
    }
}
