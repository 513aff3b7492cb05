package unnamed

import org.json.JSONObject

/**
 * Turns one JSON response object into a Result2.
 */
interface ResponseMapper {
    fun parseResult(json: JSONObject): Result2
}
