/*
 * Response that holds a raw JSON object alongside the base status code.
 */
package unnamed

import org.json.JSONObject

class Status95(val json: JSONObject, status: Int) : BaseResponse(status)
