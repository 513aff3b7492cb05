package unnamed

import org.json.JSONObject

interface ResponseCallback {
    /**
     * response is the server's reply when there was one, also when success is false.
     */
    fun onResult(success: Boolean, response: JSONObject?)
}
