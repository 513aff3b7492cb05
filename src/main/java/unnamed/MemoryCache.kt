package unnamed

import android.graphics.Bitmap
import android.util.LruCache

/** Decoded images kept in memory, up to an eighth of the heap, least recently used dropped first. */
object MemoryCache {
    private val cache = object : LruCache<CacheKey, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: CacheKey, value: Bitmap): Int = value.byteCount
    }

    fun put(key: CacheKey, image: Bitmap) {
        cache.put(key, image)
    }

    fun get(key: CacheKey): Bitmap? = cache.get(key)
}
