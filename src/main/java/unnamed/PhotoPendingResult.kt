/*
 * Holds a photo that is still being produced and maps it, once it is available, to a bitmap scaled
 * by a size transformer.
 */
package unnamed

import java.util.concurrent.Future

class PhotoPendingResult(private val pendingResult: DeferredResult<Photo>) {

    companion object Factory {
        fun create(photoFuture: Future<Photo>, logger: LogSink): PhotoPendingResult =
            PhotoPendingResult(DeferredResult.fromFuture(photoFuture, logger))
    }

    /**
     * Java callers also get a resize with no arguments, which uses originalSize().
     */
    @JvmOverloads
    fun resize(sizeTransformer: (PhotoSize) -> PhotoSize = originalSize()): DeferredResult<BitmapPhoto> =
        pendingResult.map(BitmapPhotoConverter(sizeTransformer))
}
