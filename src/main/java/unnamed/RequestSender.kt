/*
 * Routes an EncryptedRequest to a cached reply, a TCP channel or HTTP, then hands the reply either
 * to ResponseProcessor and the registered TransactionCallbacks or to lambdas the caller passes in.
 * In dispatch a request flows through these steps in order: register the callback, try the cache,
 * check the network, then (in admin mode) add pooled types to RequestsPool, choose TCP while
 * throttled and fall back to HTTP through sendAsync. Last, dispatch resets the TrafficThrottle
 * counters once they pass a limit. sendWithCache, sendHttp, sendAsync and sendOkHttp each build
 * one ObservedRequestClient with optional timeout, retry and start delay, and every network error
 * they see goes through onServerUnavailable. The init block sets the client defaults once, before
 * the first send. dispatch, sendOnce and sendRepeated all lock on this object.
 */
package unnamed

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Request

import org.json.JSONObject
import unnamed.TransactionCallbacks.TransactionCallback

object RequestSender {

    /**
     * Timeout in milliseconds, passed once as the client's default timeout in init.
     */
    private const val CONNECT_TIMEOUT = 5000L

    init {
        // Runs when the object is first used, so the timeout and CryptoManager are set before any
        // request is built.
        ObservedRequestClient.setDefaultTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        ObservedRequestClient.configure(CryptoManager)
    }

    /**
     * Sends the request once. The reply goes through ResponseProcessor to the callback, if any, and
     * to every callback registered for the type.
     */
    @JvmOverloads
    fun send(request: EncryptedRequest, callback: TransactionCallback? = null, allowCache: Boolean = true) {
        // Goes through sendOnce, so isRepeat is false and a pooled type is checked against
        // RequestsPool.
        sendOnce(request, callback, allowCache)
    }

    /** Sends the request once and hands the reply's JSON to onResponse (see sendWithCache). */
    fun send(request: EncryptedRequest, onResponse: (JSONObject) -> Unit, onError: (EncryptedRequest, IOException?) -> Unit, timeoutSec: Long = 10L, countAttempt: Int = 0, delayMillis: Long = 0L) {
        // Passes no cache rule, so the reply is neither read from nor written to the cache, and
        // the request starts at once.
        sendWithCache(request, onResponse, onError, null, timeoutSec, countAttempt, delayMillis)
    }

    @Synchronized
    @JvmOverloads
    fun sendRepeated(request: EncryptedRequest, callback: TransactionCallback? = null, allowCache: Boolean = true) {
        // isRepeat true skips the RequestsPool duplicate check, so a request already in the pool
        // can be sent again.
        dispatch(request, callback, allowCache, true)
    }

    @Synchronized
    @JvmOverloads
    fun sendOnce(request: EncryptedRequest, callback: TransactionCallback? = null, allowCache: Boolean = true) {
        dispatch(request, callback, allowCache, false)
    }

    @Synchronized
    @JvmOverloads
    fun dispatch(request: EncryptedRequest, callback: TransactionCallback? = null, allowCache: Boolean = true, isRepeat: Boolean = false) {
        // A caller's callback is registered for every send that brings one (sendRepeated too, which
        // presenters use with their callback); the pool's own resends bring none.
        if (callback != null)
            // Registered before the cache check, so a cached reply sent through ResponseProcessor
            // can still reach this callback.
            TransactionCallbacks.registerOnce(callback, request.type)

        // The cache is tried before the network check, so a valid cached reply is served offline,
        // and a hit returns before the pool, the throttle counters or the final counter reset.
        if (allowCache && ApiCacheRules.hasRule(request.type)) {
            val cacheInfo = ApiCacheRules.getRule(request.type)
            val cached = readCache(cacheInfo)
            if (cached != null) {
                // Cached replies take the same ResponseProcessor path as HTTP replies, with only
                // the source differing.
                ResponseProcessor.process(ResponseProcessor.ResponseSource.CACHE, request.type, cached)
                return
            }
        }

        if (!DeviceUtils.isNetworkAvailable()) {
            logDebug("Sender", "${request.type} No internet connection")
            // Nothing is pooled or sent; the callbacks for this type get NO_INTERNET.
            TransactionCallbacks.dispatchError(request.type, ErrorKind.NO_INTERNET)
            return
        }

        var useServer: Boolean
        var usePool = false

        if (AdminModeManager.isAdminMode()) {
            if (!isRepeat) {
                if (request.type.isPooled()) {
                    // A first send whose type is pooled and that is already in the pool is
                    // dropped, and no error is sent to the callbacks.
                    if (RequestsPool.containsRequest(request)) {
                        logDebug("Sender", "${request.type} skipped, always in pool")
                        return
                    }
                    // enqueue adds the request, and its return value is stored as the request's
                    // retryCount; usePool then keeps HTTP errors from reaching the callbacks.
                    request.retryCount = RequestsPool.enqueue(request)
                    usePool = true
                }
            }

            useServer = true

            // TCP is used only for TCP types while the throttle is active. If submit returns
            // false, useServer stays true and the request goes over HTTP instead.
            if(request.type.isTcp() && TrafficThrottle.isThrottled())
                if(TcpSender.submit(request)){
                    logDebug("Sender","TCP " + request.encryption + " " + request)
                    useServer = false
                }

            if(useServer){
                val apiRequest = RequestFormatter.buildRequest(request)
                logDebug("Sender","HTTP " + apiRequest.encryption + " " + request)
                // Converts to whole seconds. For example, 15000 ms gives 15, while 500 ms gives 0,
                // which sendAsync treats like -1 and so sets no timeout.
                val timeout = if (request.type.timeoutMillis() > 0) request.type.timeoutMillis() / 1000 else -1L
                // Counted before the send, so the check below sees this request.
                TrafficThrottle.recordRequest()
                // countAttempt 0 means no retry, and executeDelayMillis 0 means the request runs
                // at once.
                sendAsync(apiRequest,
                    { response ->
                        ResponseProcessor.process(ResponseProcessor.ResponseSource.HTTP, request.type, response)
                    },
                    { _, error ->
                        logDebug("Sender", "HTTP ERROR " + request.type.name + " " + error)
                        // For pooled requests the HTTP error is only logged here and not passed to
                        // the callbacks.
                        if (!usePool) TransactionCallbacks.dispatchError(request.type, ErrorKind.DEFAULT)
                    },
                    timeout, 0, 0, 0)
            }

        } else {
            // When not in admin mode, the request is not sent, and the callbacks get the default
            // error.
            TransactionCallbacks.dispatchError(request.type, ErrorKind.DEFAULT)
        }

        // Runs after every dispatch that was not cut short, in either mode. For example, the 12th
        // counted request or the 6th error clears the counters and state and logs the state.
        if (TrafficThrottle.requestCount() >= 12 || TrafficThrottle.errorCount() >= 6) {
            TrafficThrottle.clearCounters()
            TrafficThrottle.clearState()
            AdminModeManager.logState("Sender1", true)
        }
    }

    fun sendWithCache(request: EncryptedRequest, onResponse: (JSONObject) -> Unit, onError: (EncryptedRequest, IOException?) -> Unit, cacheInfo: ApiCacheRules.CacheInfo? = null, timeoutSec: Long = 10L, countAttempt: Int = 0, delayMillis: Long = 0L, executeDelayMillis: Long = 0L) {
        if (cacheInfo != null) {
            // A hit is logged and given to onResponse right away on the calling thread, with no
            // network call.
            val cached = readCache(cacheInfo)
            if (cached != null) {
                logDebug("Sender", "HTTP " + request.encryption + " " + (if (request.type.isCompressed()) "ZLIB " else "") + request)
                logResponse(cacheInfo.requestType, cached, true)
                onResponse(cached)
                return
            }
        }
        if (AdminModeManager.isAdminMode()) {
            val apiRequest = RequestFormatter.buildRequest(request)
            logDebug("Sender", "HTTP " + apiRequest.encryption + " " + (if (request.type.isCompressed()) "ZLIB " else "") + request)
            sendAsync(apiRequest,
                { response ->
                    logResponse(request.type, response, false)
                    // A reply that fails the status check goes to onError and is not cached.
                    if (!ResponseProcessor.checkResponseStatus(response)) {
                        onError(request, IOException("Response incorrect"))
                    } else {
                        // The cache is written before onResponse runs, so it stays stored even if
                        // onResponse throws; that exception becomes an onError with its message.
                        if (cacheInfo != null) AppDatabase.CacheDao.putCache(value = response, cacheInfo = cacheInfo)
                        try {
                            onResponse(response)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onError(request, IOException(e.message))
                        }
                    }
                },
                { _, error ->
                    logDebug("Sender", "HTTP ERROR $request $error")
                    onError(request, error)
                },
                timeoutSec, countAttempt, delayMillis, executeDelayMillis)
        } else {
            logDebug("Sender", "HTTP ERROR Server is not assigned")
            onServerUnavailable()
            // onError gets a null exception here, which marks that no request was made.
            onError(request, null)
        }
    }

    fun sendHttp(request: ApiRequest, onResponse: (JSONObject) -> Unit, onError: (IOException?) -> Unit, requestCrypto: BodyTransform? = null, timeoutSec: Long = 10L, countAttempt: Int = 0, delayMillis: Long = 0L) {
        if (AdminModeManager.isAdminMode()) {
            val url = request.urlOrEmpty
            val method = request.tag
            val body = request.body?.toString()
            logDebug("Sender", "HTTP " + request.encryption + " " + method + " " + url + "?" + body)
            val client = ObservedRequestClient(JSONObject::class.java)
                .setRequestSource(request, requestCrypto)
                .setOnResponse { _, result ->
                    val jsonStr = result.toString()
                    // Logs at most the first 1000 characters of the reply.
                    logDebug("Sender", "HTTP Response " + method + " " + jsonStr.substring(0, kotlin.math.min(1000, jsonStr.length)))
                    onResponse(result)
                }
                .setOnError { error ->
                    logDebug("Sender", "HTTP ERROR " + method + " " + error?.message)
                    onServerUnavailable()
                    onError(error)
                }
            // A timeout of zero or less leaves the client's default in place.
            if (timeoutSec > 0L) client.setTimeout(timeoutSec, TimeUnit.SECONDS)
            // Retries apply only from 2 attempts up, with a delay of at least 50 ms. For example,
            // (3, 20) becomes setRetry(3, 50).
            if (countAttempt > 1) client.setRetry(countAttempt, if (delayMillis < 50) 50 else delayMillis)
            client.runRequest()
        } else {
            onServerUnavailable()
            onError(null)
        }
    }

    /**
     * Shared HTTP path used by dispatch and sendWithCache. Every error calls onServerUnavailable
     * before the caller's onError.
     */
    fun sendAsync(request: ApiRequest, onResponse: (JSONObject) -> Unit, onError: (ApiRequest, IOException?) -> Unit, timeoutSec: Long = -1L, countAttempt: Int = 0, delayMillis: Long = 0L, executeDelayMillis: Long = 0L) {
        val client = ObservedRequestClient(JSONObject::class.java)
            .setRequestSource(request)
            .setOnResponse { _, result -> onResponse(result) }
            .setOnError { error ->
                onServerUnavailable()
                onError(request, error)
            }
        if (timeoutSec > 0L) client.setTimeout(timeoutSec, TimeUnit.SECONDS)
        if (countAttempt > 1) client.setRetry(countAttempt, if (delayMillis < 50) 50 else delayMillis)
        // A positive delay defers the start through startDelayed; otherwise the request runs at
        // once.
        if (executeDelayMillis > 0L) client.startDelayed(executeDelayMillis)
        else client.runRequest()
    }

    /**
     * Same setup as sendAsync, but starts from an okhttp3 Request rather than an ApiRequest.
     */
    fun sendOkHttp(request: Request, onResponse: (JSONObject) -> Unit, onError: (Request, IOException?) -> Unit, timeoutSec: Long = -1L, countAttempt: Int = 0, delayMillis: Long = 0L, executeDelayMillis: Long = 0L) {
        val client = ObservedRequestClient(JSONObject::class.java)
            .setRequest(request)
            .setOnResponse { _, result -> onResponse(result) }
            .setOnError { error ->
                onServerUnavailable()
                onError(request, error)
            }
        if (timeoutSec > 0L) client.setTimeout(timeoutSec, TimeUnit.SECONDS)
        if (countAttempt > 1) client.setRetry(countAttempt, if (delayMillis < 50) 50 else delayMillis)
        if (executeDelayMillis > 0L) client.startDelayed(executeDelayMillis)
        else client.runRequest()
    }

    fun onServerUnavailable() {
        // Called on every failed or skipped request in this object.
        AdminModeManager.logState("Sender2", true)
    }

    /**
     * Logs a copy of the reply, so the response object passed in is never changed.
     */
    fun logResponse(requestType: RequestType, response: JSONObject, fromCache: Boolean) {
        // Copy of the response without the keys left out of the log
        val loggable = JSONObject()
        val keys = response.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // route_geometry is left out for every type, while the keys below are left out only
            // for GET_PULT_SETTINGS.
            if (key.equals("route_geometry")) continue
            if (key.equals("car_classes") && requestType == RequestType.GET_PULT_SETTINGS) continue
            if (key.equals("currencies") && requestType == RequestType.GET_PULT_SETTINGS) continue
            if (key.equals("options") && requestType == RequestType.GET_PULT_SETTINGS) continue
            if (key.equals("options_b") && requestType == RequestType.GET_PULT_SETTINGS) continue
            if (key.equals("ple_types") && requestType == RequestType.GET_PULT_SETTINGS) continue
            if (key.equals("radios") && requestType == RequestType.GET_PULT_SETTINGS) continue
            if (key.equals("zones_map") && requestType == RequestType.GET_PULT_SETTINGS) continue
            loggable.put(key, response.get(key))
        }
        val text = loggable.toString()
        // Logs at most 2000 characters, so a 5000-character body shows only its first 2000.
        logDebug("Sender", "HTTP" + (if (fromCache) " CACHE" else "") + " Response " + requestType.name + " " + text.substring(0, kotlin.math.min(2000, text.length)))
    }

    /**
     * Returns null when cacheInfo is null, no entry is stored, or isResponseValid rejects the
     * stored data.
     */
    fun readCache(cacheInfo: ApiCacheRules.CacheInfo?): JSONObject? {
        if (cacheInfo != null) {
            val entry = AppDatabase.CacheDao.getCache(cacheInfo = cacheInfo)
            if (entry != null && ApiCacheRules.isResponseValid(cacheInfo, entry.data))
                return entry.data
        }
        return null
    }
}
