/*
 * Pairs a BaseResponse status with an SMS step outcome and its raw JSON.
 */
package unnamed

import org.json.JSONObject

class SmsStatusResult(val type: SmsStatusType, val response: JSONObject, status: Int) : BaseResponse(status) {
    enum class SmsStatusType {
        SMS_SENT,
        SMS_SEND_WAIT,
        CONFIRM_OK,
        INCORRECT_CODE;
    }
}
