package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** The file path behind a file: or content: uri, or null when it has none. */
object UriPathHelper {
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
        else -> null
    }
}
