package unnamed

import android.content.Context
import android.net.Uri

/**
 * Reads the whole content behind a content or file Uri; null when it can't be opened or read.
 */
object UriReader {
    fun readBytes(uri: Uri, context: Context): ByteArray? =
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
}
