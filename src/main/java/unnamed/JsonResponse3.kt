/*
 * Pairs a parsed JSON body with the status kept by BaseResponse.
 */
package unnamed

import org.json.JSONObject

class JsonResponse3(private val body: JSONObject, status: Int) : BaseResponse(status) {
    fun getBody(): JSONObject {
        return body
    }
}
