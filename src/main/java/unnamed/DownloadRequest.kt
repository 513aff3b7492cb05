/*
 * Pairs an OkHttp request with its output file; execute passes this object to the FileDownloader.
 */
package unnamed

import java.io.File

import okhttp3.Request

class DownloadRequest(
    private val client: FileDownloader,
    val request: Request,
    val output: File) {

    val response: ProgressListener?
        get() = null

    suspend fun execute() : NetworkResult<File> = client.download(this)
}
