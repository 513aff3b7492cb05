/*
 * Single shared holder for the latest SDC JSON and its version, plus pending, loading and validity
 * flags. store records the JSON, version and current time; reset clears only the version and
 * validity, keeping the JSON and timestamp.
 */
package unnamed

import org.json.JSONObject

object SdcCache {

    private val TAG = "TCP_SDC"

    private var cachedJson: JSONObject? = null
    private var version: Int = -1
    private var timestamp = -1L
    private var valid: Boolean = false

    private var pending = false
    private var loading = false

    @Synchronized
    fun reset() {
        version = -1
        valid = false
    }

    fun setPending(value: Boolean) {
        pending = value
    }

    fun setLoading(value: Boolean) {
        loading = value
    }

    fun setValid(value: Boolean) {
        valid = value
    }

    fun getVersion(): Int {
        return version
    }

    @Synchronized
    fun getJson(): JSONObject? {
        logDebug(
            TAG, "Get from cache: " + cachedJson
        )
        return cachedJson
    }

    @Synchronized
    fun store(json: JSONObject, sdcVersion: Int) {
        logDebug(
            TAG, "Set new version " + version + "->" + sdcVersion + " JSON=" + json
        )
        cachedJson = json
        version = sdcVersion
        timestamp = System.currentTimeMillis()
    }

    // Expires five minutes after the last store
    fun isExpired(): Boolean {
        // Never expires before the first store, since timestamp stays -1 until then; reset keeps
        // the timestamp, so expiry still counts from the last store.
        return timestamp != -1L && System.currentTimeMillis() - timestamp >= 300000L
    }

    fun isCacheBlocked(): Boolean {
        // Blocked only when pending and valid are both set and the feature toggle is anything but
        // ENABLED.
        return pending && valid && FeatureToggle.state != FeatureToggle.ToggleState.ENABLED
    }
}
