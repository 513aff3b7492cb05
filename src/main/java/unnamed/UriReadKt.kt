/*
 * Reads the whole content behind a Uri into memory through a read-only file descriptor, and
 * returns null instead of throwing when any step fails.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.io.FileInputStream

fun Uri.readUriBytes(context: Context): ByteArray? {
    return runCatching {
        val fileDescriptor = context.contentResolver.openFileDescriptor(this, "r") ?: return null
        fileDescriptor.use {
            // A larger size can't fit in one ByteArray. Returning here still closes the descriptor
            // through use.
            if (fileDescriptor.statSize > Int.MAX_VALUE) return null
            val byteArray = ByteArray(fileDescriptor.statSize.toInt())
            val parcelFileDescriptor = fileDescriptor.fileDescriptor
            val input = FileInputStream(parcelFileDescriptor)
            input.read(byteArray)
            byteArray
        }
    }.fold({ it }, { null })
}
