package unnamed

import okhttp3.Request
import org.json.JSONObject

/** Told of every final result of the chat client (ListenerRegistry). */
interface ResponseHandler {
    fun handle(request: Request?, result: NetworkResult<JSONObject>)
}
