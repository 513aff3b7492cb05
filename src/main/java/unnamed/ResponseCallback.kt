package unnamed

import org.json.JSONObject

interface ResponseCallback {
    /**
     * response is non-null even when success is false.
     */
    fun onResult(success: Boolean, response: JSONObject)
}
