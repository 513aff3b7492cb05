/*
 * Caches response bytes as files in the app's cache directory, one file per CacheKey.fileName().
 * Media type, expiry time and data version for each file are kept in the "HTTPIDCache" shared
 * preferences, under that name plus the "_mt", "_exp" and "_v" suffixes. cacheResponse writes the
 * file first and the metadata second. loadCached reads the metadata first and returns the file
 * bytes only when the entry has not expired and its version matches the caller's. A stale entry
 * has its file deleted, while its preference keys stay.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Шелл дискового кеша
 */
class DiskHttpCache(
    val context: Context,
    val logTag: String,
) {

    val cacheDir = context.cacheDir

    /**
     * Creates the cache directory when it is absent, so that the later FileOutputStream calls have
     * a parent directory to write into.
     */
    init {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
    }

    /**
     * Putting data to disk cache
     *
     * [mediaType] media type returned on retrieve
     * [ttlMillis] time to live in millis, if not positive then default
     */
    fun cacheResponse(
        cache: CacheKey,
        bytes: ByteArray,
        mediaType: MediaType,
        ttlMillis: Long,
        dataVersion: Int
    ) {
        try {
            val stream = FileOutputStream(File(cacheDir, cache.fileName()))
            stream.use { it.write(bytes) }
            // Metadata is stored only after the write succeeds; an IOException skips it and is
            // only logged.
            storeMetadata(cache, mediaType, ttlMillis, dataVersion)
        } catch (ex: IOException) {
            Log.i(logTag, "add DISK cache ERROR ${ex.localizedMessage}")
            ex.printStackTrace()
        }
    }

    fun storeMetadata(cache: CacheKey, mediaType: MediaType, ttlMillis: Long, dataVersion: Int) {
        getPreferences()?.edit()?.also { prefs ->
            val expAt = if (ttlMillis <= 0) {
                // A non-positive TTL falls back to 15 minutes; for example, ttlMillis 0 stores now
                // + 900000 as the expiry.
                TimeUnit.MINUTES.toMillis(15)
            } else {
                ttlMillis
            }
            prefs.putString(cache.fileName() + "_mt", mediaType.toString())
            prefs.putLong(cache.fileName() + "_exp", System.currentTimeMillis() + expAt)
            prefs.putInt(cache.fileName() + "_v", dataVersion)
            // apply() commits the edits asynchronously.
            prefs.apply()
        }
    }

    fun loadCached(
        key: CacheKey,
        dataVersion: Int
    ): Pair<MediaType, ByteArray>? {
        val cacheEntry = readMetadata(key) ?: return null
        // A missing "_exp" reads as -1 and so is always stale; a version stored as 3 and requested
        // as 4 is also treated as stale.
        if (cacheEntry.expiresAt < System.currentTimeMillis() || cacheEntry.version != dataVersion) {
            Log.i(logTag, "DISK cache expire")
            deleteCached(key)
            return null
        } else {
            val file = File(cacheDir, key.fileName())
            if (file.exists()) {
                return Pair(cacheEntry.mediaType, file.readBytes())
            } else {
                return null
            }
        }
    }

    fun readMetadata(key: CacheKey): CacheEntry? {
        getPreferences()?.also { prefs ->
            val mediaType = prefs.getString(key.fileName() + "_mt", null)
            if (mediaType != null) {
                val mt = mediaType.toMediaType()
                val expiresAt = prefs.getLong(key.fileName() + "_exp", -1)
                // An entry saved without a "_v" key reads back as version 0.
                val dataVersion = prefs.getInt(key.fileName() + "_v", 0)

                return CacheEntry(mt, expiresAt, dataVersion)
            }
        }
        return null
    }

    /**
     * Removes only the data file; the metadata keys remain in preferences.
     */
    fun deleteCached(key: CacheKey) {
        val file = File(cacheDir, key.fileName())
        if (file.exists()) {
            file.delete()
        }
    }

    fun getPreferences(): SharedPreferences? {
        return context.getSharedPreferences("HTTPIDCache", Context.MODE_PRIVATE)
    }

    class CacheEntry(
        val mediaType: MediaType,
        val expiresAt: Long,
        val version: Int
    )

    companion object
}
