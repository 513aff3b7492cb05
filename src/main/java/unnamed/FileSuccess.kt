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
     * data.length() reads the file size from disk and gives 0 if the file is missing.
     */
    override fun toString() = "Success cache=${isFromCache} " +
            "${data.name} size=${data.length()}"
}
