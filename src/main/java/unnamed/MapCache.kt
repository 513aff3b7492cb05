/*
 * Stores JSON data in a disk cache through a temporary file, keyed by an MD5 hex digest of the
 * details' key, and logs each outcome.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.async
import org.json.JSONObject

object MapCache {
    private var cacheWriter: DiskCache? = null

    suspend fun saveDetails(
        data: JSONObject,
        details: CacheDetails,
    ) {
        // The caller suspends until the write ends; failures are logged rather than thrown, and a
        // null cacheWriter skips the put.
        CoroutineScopeHolder.scope.async {
            try {
                val key = details.buildKey()
                val tmp = File.createTempFile(key, ".tmp")
                try {
                    tmp.writeText(data.toString())
                    cacheWriter?.put(key, tmp)
                } finally {
                    tmp.delete()
                }
                log("add $key")
            } catch (ex: Throwable) {
                log("add ${ex.message}")
            }
        }.await()
    }

    private fun CacheDetails.buildKey(): String = Codecs.HashUtil.md5Hex(this.key)

    private fun log(text: String) {
        LoggerHolder.logger?.log(tag = "MCache", text = text)
    }
}
