/*
 * Two factory functions build a FileCache from a context and logger, and an ApiClient from a
 * network client, file downloader, repository and that file cache, passing the arguments straight
 * through.
 */
package unnamed

import android.content.Context

abstract class DownloadComponents {

    companion object Factory {
        fun createFileStorage(
            context: Context,
            logger: Logger2,
        ): FileCache = FileCache(
            context,
            logger
        )

        fun createPackDownloader(
            httpClient: NetworkClient,
            fileDownloader: FileDownloader,
            mapper: ChatSyncRepository,
            filesStorage: FileCache,
        ): ApiClient = ApiClient(
            httpClient,
            fileDownloader,
            mapper,
            filesStorage
        )
    }
}
