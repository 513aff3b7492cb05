/*
 * Pairs a parsed JSON response body with a status code handed to BaseResponse.
 */
package unnamed

import org.json.JSONObject

class ApiResponse(val response: JSONObject, status: Int) : BaseResponse(status)
