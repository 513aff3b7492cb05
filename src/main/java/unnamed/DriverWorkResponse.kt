package unnamed

import org.json.JSONObject

/** A command about the driver's work for the processing service, with its data. */
class DriverWorkResponse(val command: String, val data: JSONObject?) : BaseResponse(0)
