package unnamed

import org.json.JSONObject

/**
 * Error response keeping the raw JSON and an optional custom message.
 */
class ResponseError(
    val response: JSONObject,
    val customMsg: String?,
    status: Int
) : BaseResponse(status)
