/*
 * Downloads an OkHttp request's body into a given File. download runs the blocking call inside
 * async on the shared scope and awaits it. It copies the body in 1 KB chunks. When the response
 * succeeds and at least one byte is written, it returns FileSuccess with the content type and a
 * MimeTypeMap extension; every other outcome becomes NetworkFailure. createDownloadRequest bundles
 * this downloader with a request and its target file.
 */
package unnamed

import android.webkit.MimeTypeMap
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.async
import okhttp3.Request

class FileDownloader(private val logger: Logger) {
    private val bufferSize = 1024

    /**
     * Runs on the shared scope and waits for it; any throwable, including a missing body or a
     * failed call, is logged and returned as NetworkFailure instead of propagating.
     */
    suspend fun download(request: DownloadRequest): NetworkResult<File> = CoroutineScopeHolder.scope.async {
        // A missing or foreign tag gives the name "UNKNOWN" and null details.
        val tag = request.request.tag() as? RequestTag
        val requestName = tag?.label()?.uppercase() ?: "UNKNOWN"

        try {
            log("$requestName ${request.request.url} ${tag?.details()}")

            val response = HttpClientHolder.client.newCall(request.request).execute()
            // error() throws IllegalStateException, which the catch below turns into
            // NetworkFailure.
            val body = response.body ?: error("Response doesn't contain a file")
            // contentLength is -1 when unknown; it feeds only the progress calculation.
            val fileSize = body.contentLength()

            val contentType = body.contentType()
            if (response.isSuccessful) {
                request.response
                val size = copyToFile(request.output, body.byteStream(), fileSize.toDouble(), null)

                // A size of 0 (empty body) or -1 (copy failed) falls through to the failure path.
                if (size > 0) {
                    // For example, "image/png" yields the extension "png"; an empty subtype falls
                    // back to the bare type.
                    val mimeType = contentType?.takeIf { it.subtype.isNotEmpty() }?.let {
                        "${contentType.type}/${contentType.subtype}"
                    } ?: contentType?.type
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

                    log("$requestName ${request.request.url} code=${response.code} size=${size / 1024}kb contentType=$contentType ext=$extension")
                    return@async FileSuccess(request.output, contentType, extension)
                }
            }

            // On success the body stream was already closed by use in copyToFile.
            response.close()
            log("$requestName ${request.request.url} code=${response.code}")
            NetworkFailure(UnknownError())
        } catch (e: Throwable) {
            log("$requestName ${request.request.url} $e")
            NetworkFailure(e)
        }
    }.await()

    fun createDownloadRequest(request: Request, output: File): DownloadRequest {
        return DownloadRequest(this, request, output)
    }

    // Returns the number of bytes written, or -1 if reading or writing failed
    private fun copyToFile(output: File, inputStream: InputStream, length: Double, progressListener: ProgressListener?): Long {
        // use closes the body stream; the file stream is closed by hand on both paths.
        BufferedInputStream(inputStream).use { input ->
            val out = FileOutputStream(output)
            var read = 0L
            try {
                val bytes = ByteArray(bufferSize)
                var readLen: Int
                while (input.read(bytes).also { readLen = it } != -1) {
                    read += readLen
                    out.write(bytes, 0, readLen)
                    // The value is a percentage, e.g. 512 of 2048 bytes gives 25.0.
                    progressListener?.onProgress(read / length * 100)
                }
            } catch (e: Throwable) {
                // The partly written file is left on disk.
                out.close()
                return -1
            }
            out.close()
            return read
        }
    }

    private fun log(text: String) {
        logger.log("FileDownloader", text)
    }

    companion object {
    }
}
