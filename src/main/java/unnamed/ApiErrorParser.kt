/*
 * Maps an API error JSON to an ErrorInfo: a non-empty "custom_msg" takes precedence, else the
 * first "error" array entry selects a known code; a missing array or unknown code gives null.
 */
package unnamed

import org.json.JSONObject
import unnamed.ErrorCodes.ErrorInfo

object ApiErrorParser {
    fun parseError(json: JSONObject): ErrorInfo? {
        val customMsg = json.optString("custom_msg")
        if (customMsg.isNotEmpty()) {
            return ErrorCodes.withCustomMessage(ErrorCodes.defaultError(), customMsg)
        }
        val errorsArray = json.optJSONArray("error")
        return when (errorsArray?.optString(0)) {
            "amount_exceed" -> ErrorCodes.amountExceed()
            "service_not_found" -> ErrorCodes.serviceNotFound()
            else -> null
        }
    }
}
