/*
 * Maps a JSON reply to OK or ERROR by its status code, and wraps a non-empty custom_msg in a
 * common error.
 */
package unnamed

import org.json.JSONObject
import unnamed.ErrorCodes.ErrorInfo

open class StatusResponseMapper : ResponseMapper {

    override fun parseResult(json: JSONObject): OperationStatus {
        // Int.MIN_VALUE marks a missing or non-numeric field. "status" wins over "sts", and a
        // reply with neither counts as 1. Example: {"sts":0} gives ERROR, while {} gives OK.
        var status = json.optInt("status", Int.MIN_VALUE)
        if (status == Int.MIN_VALUE) {
            status = json.optInt("sts", Int.MIN_VALUE)
        }
        if (status == Int.MIN_VALUE) {
            status = 1
        }
        return if (status == 1) OperationStatus.OK else OperationStatus.ERROR
    }

    fun parseCustomError(json: JSONObject): ErrorInfo? {
        val customMsg = json.optString("custom_msg")
        return if (customMsg.isNotEmpty()) ErrorFactory.withCustomMessage(ErrorFactory.commonError(), customMsg) else null
    }
}
