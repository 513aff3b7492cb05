/*
 * Response holding a raw JSONObject; its status goes to BaseResponse.
 */
package unnamed

import org.json.JSONObject

class JsonResponse(val json: JSONObject, status: Int) : BaseResponse(status) {
}
