package unnamed

import java.io.File
import okhttp3.MediaType

class FileSuccess(
    response: File,
    private val mediaType: MediaType?,
    val fileExtension: String?,
    cache: Boolean = false,
    cacheCreatedTimestamp: Long = -1,
) : CachedSuccess<File>(response, cache, cacheCreatedTimestamp) {

    /**
     * response.length() reads the file size from disk and gives 0 if the file is missing.
     */
    override fun toString() = "Success cache=${cache} " +
            "${response.name} size=${response.length()}"
}
