/*
 * Looks up drawable ids by name and caches every answer in one process-wide map keyed by folder
 * plus name.
 */
package unnamed

import android.content.Context
import java.util.Collections

private val resourceIdCache = Collections.synchronizedMap(HashMap<String, Int?>())

fun Context.findDrawableId(id: String): Int? {
    return findResourceId(id, "drawable")
}

private fun Context.findResourceId(id: String, folder: String): Int? {
    val key = "$folder$id"
    synchronized(resourceIdCache) {
        if (resourceIdCache.containsKey(key)) {
            return resourceIdCache.get(key)
        }
    }
    var result: Int? = null
    try {
        // getIdentifier returns 0 when nothing matches, so 0 is cached for unknown names. The
        // entry stays null only if the call throws.
        result = resources.getIdentifier(id, folder, this.packageName)
    } catch (ignore: Throwable) {
    }
    synchronized(resourceIdCache) {
        resourceIdCache.put(key, result)
    }
    return result
}
