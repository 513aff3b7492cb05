package unnamed

import java.security.MessageDigest

/** The key of a cached response: its url path and query. [fileName] is safe as a file name. */
data class CacheKey(val key: String) {
    fun fileName(): String = MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
}
