package unnamed

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads motivation data through RequestSender, keeps the last successful result in memory for 20
 * minutes, and reports progress to registered MotivationListener instances. refresh decides
 * whether to send a request. The success path, the error path and FailureCallback each clear
 * isLoading before they notify listeners, so a later refresh is not blocked. getData, isCacheValid
 * and getFlag only read the state those callbacks wrote.
 */
object MotivationManager : CallbackRegistry<MotivationManager.MotivationListener>() {


    private const val MAX_RETRIES = 2
    private var cachedData: MotivationData? = null
    private var lastFetchTime: Long = -1L
    private var flag: Boolean = false
    private val CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(20)
    private val isLoading = AtomicBoolean(false)
    private var lastRequestTime: Long = -1L

    /**
     * Runs when the request fails with an I/O error. Listeners get onError with a null error
     * instead of an ErrorInfo.
     */
    object FailureCallback : (EncryptedRequest, IOException?) -> Unit {
        override fun invoke(p1: EncryptedRequest, p2: IOException?) {
            isLoading.set(false)
            for (listener in copyCallbacks()) {
                listener.onError(null)
            }
        }

    }


    interface MotivationListener {
        fun onRefreshStarted()
        fun onSuccess(data: MotivationData?)
        fun onError(error: ErrorCodes.ErrorInfo?)
    }

    /**
     * Clears the cache and both timestamps so the next refresh that passes its checks fetches at
     * once. The flag keeps its last value.
     */
    fun reset() {
        isLoading.set(false)
        lastFetchTime = -1
        lastRequestTime = -1
        cachedData = null
    }

    fun refresh(fromMotivationPage: Boolean = false, reload: Boolean = false): Boolean {
        // Unless reload is set, refresh is refused while a request is in flight, within one minute
        // of the previous request, or when the account is not registered.
        if (!reload && (isLoading.get() ||
            System.currentTimeMillis() - lastRequestTime < TimeUnit.MINUTES.toMillis(1) ||
            !AccountManager.isRegistered())) {
            return false
        }


        // lastFetchTime starts at -1, so the first refresh that gets past the checks fetches. A
        // fetch ten minutes old is still fresh, so refresh returns false without notifying anyone.
        if (System.currentTimeMillis() - lastFetchTime > CACHE_DURATION_MS || cachedData == null || reload) {
            copyCallbacks().forEach {
                it.onRefreshStarted()
            }


            lastRequestTime = System.currentTimeMillis()
            isLoading.set(true)

            val req = PultRequests.getNewMotivationData(fromMotivationPage)
            RequestSender.sendWithCache(req, {
                // Only status 178 counts as success. Any other status is reported as
                // ErrorCodes.unknownError().
                if (it.optInt("sts") == 178) {
                    lastFetchTime = System.currentTimeMillis()
                    isLoading.set(false)
                    cachedData = ResponseParser.parseMotivationData(it)
                    flag = BitOps.instance.isBitSet(it.optLong("bl"), 1)
                    for (listener in copyCallbacks()) {
                        listener.onSuccess(cachedData)
                    }
                } else {
                    isLoading.set(false)
                    for (listener in copyCallbacks()) {
                        listener.onError(ErrorCodes.unknownError())
                    }
                }
            }, FailureCallback, countAttempt = MAX_RETRIES, delayMillis = 2_000)
            return true
        }
        return false
    }

    fun getData(): MotivationData? {
        return cachedData
    }

    fun isCacheValid(): Boolean {
        return cachedData != null && System.currentTimeMillis() - lastFetchTime <= CACHE_DURATION_MS
    }

    fun getFlag(): Boolean = flag

    class MotivationData(
        private val working: List<Plan>,
        private val all: List<Plan>
    ) {
        fun getWorking(): List<Plan> = working

        fun getAll(): List<Plan> = all
    }
}
