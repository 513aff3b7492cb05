package unnamed

import okhttp3.Request
import org.json.JSONObject

/**
 * Passes itself to the client's execute, so the client receives the request along with this
 * RetryableRequest.
 */
class RequestCall(private val client: NetworkClient, val request: Request) : RetryableRequest() {
    override suspend fun execute(): NetworkResult<JSONObject> {
        return client.execute(this)
    }
}
