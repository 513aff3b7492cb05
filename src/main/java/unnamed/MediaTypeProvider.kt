/*
 * Wraps OkHttp's toMediaType, which throws IllegalArgumentException on a malformed string.
 */
package unnamed

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object MediaTypeProvider {
    fun parseMediaType(str: String): MediaType {
        return str.toMediaType()
    }
}
