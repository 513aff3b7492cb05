/*
 * Keeps files in a size-bounded DiskCache under a ".ccst" folder in the app cache directory, keyed
 * by an encoded form of the caller's key. The cache is opened once at construction; if that fails
 * it stays null, and every later load or store returns null. Loads and stores run on the IO
 * dispatcher in a supervised scope, callers suspend until the result is ready, and any error
 * inside them becomes null.
 */
package unnamed

import android.content.Context
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class FileCache(
    private val context: Context,
    private val logger: Logger2,
) {
    //region INIT
    private val scope =
        CoroutineScope(
            SupervisorJob() +
                Dispatchers.IO +
                CacheExceptionHandler(CoroutineExceptionHandler),
        )

    private var cache: DiskCache? =
        try {
            DiskCache.open(
                cacheDirectory = getCacheDirectory(),
                inMemoryCacheSize = CACHE_SIZE,
            )
        } catch (e: Throwable) {
            logger.debug(TAG, "init $e")
            null
        }
    //endregion

    //region PUBLIC INTERFACE
    fun getCacheFile(key: String): File? =
        try {
            // Builds the path from the encoded key without asking the cache, so the returned file
            // may not exist.
            File(getCacheDirectory(), keyToFileName(key))
        } catch (e: Throwable) {
            null
        }

    suspend fun loadCachedFile(key: String): File? =
        scope.async {
            try {
                cache?.get(keyToFileName(key))
            } catch (e: Throwable) {
                null
            }
        }.await()

    suspend fun storeCachedFile(
        key: String,
        value: File,
    ): File? =
        scope.async {
            try {
                cache?.put(key = keyToFileName(key), inputStream = value)
            } catch (e: Throwable) {
                null
            }
        }.await()
    //endregion

    //region PRIVATE INTERFACE
    private fun getCacheDirectory(): File {
        val directory = File(context.cacheDir.path + File.separator + ".ccst")
        if (!directory.exists()) directory.mkdirs()
        return directory
    }

    private fun keyToFileName(key: String): String = Codecs.KeyCodec.encode(key)
    //endregion

    //region SERVICE
    class CacheExceptionHandler(
        key: CoroutineExceptionHandler.Key,
    ) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        // Discards any exception that reaches the scope; the async blocks already turn their own
        // errors into null.
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable,
        ) = Unit
    }

    companion object {
        private const val TAG = "ChatFStrg"
        /**
         * 104,857,600 bytes, passed as the in-memory cache size.
         */
        private const val CACHE_SIZE = 100L * 1_048_576L //100Mb
    }
    //endregion
}
