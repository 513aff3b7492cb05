package unnamed

import org.json.JSONObject

/**
 * Turns one JSON response object into an OperationStatus.
 */
interface ResponseMapper {
    fun parseResult(json: JSONObject): OperationStatus
}
