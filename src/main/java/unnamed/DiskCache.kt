package unnamed

import java.io.File

/**
 * Files kept under [directory] by key (chat attachments, map details); when the total size passes
 * [maxSize] the least recently used files are deleted.
 */
class DiskCache private constructor(private val directory: File, private val maxSize: Long) {

    /** The cached file for [key], or null; reading it marks it as recently used. */
    @Synchronized
    fun get(key: String): File? {
        val file = File(directory, key)
        if (!file.exists()) return null
        file.setLastModified(System.currentTimeMillis())
        return file
    }

    /** Copies [inputStream] (a file) in under [key] and returns the cached copy. */
    @Synchronized
    fun put(key: String, inputStream: File): File {
        val target = File(directory, key)
        inputStream.copyTo(target, overwrite = true)
        trim()
        return target
    }

    private fun trim() {
        val files = directory.listFiles()?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        for (file in files) {
            if (total <= maxSize) break
            total -= file.length()
            file.delete()
        }
    }

    companion object {
        fun open(cacheDirectory: File, inMemoryCacheSize: Long): DiskCache {
            if (!cacheDirectory.exists()) cacheDirectory.mkdirs()
            return DiskCache(cacheDirectory, inMemoryCacheSize)
        }
    }
}
