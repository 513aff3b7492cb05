/*
 * Turns a source image into a downscaled, rotated or mirrored bitmap plus a thumbnail at most 250
 * pixels per side. The processed bitmap is kept in the bitmap field, which saveAsJpeg writes out.
 * releaseBitmap recycles that field, and the preview in a SuccessResult is that same instance, so
 * it is unusable afterwards.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Класс выполняет обработку изображения последовательными вызовами методов
 * loadBitmap() или processBitmap,
 * saveAsJpeg() и
 * releaseBitmap(),
 * для более эффективной работы с памятью bitmap
 */
open class PhotoProcessor(val activity: Activity) {

    open class ProcessResult
    /**
     * @param thumb миниатюра для предпросмотра фото
     * @param preview превью фото для предпросмотра
     */
    class SuccessResult(val preview: Bitmap, val thumb: Bitmap) : ProcessResult()
    /**
     * Ошибка, возникшая во время обработки фото
     */
    class ErrorResult(val error: ErrorCodes.ErrorInfo? = null) : ProcessResult()

    var bitmap: Bitmap? = null
    var maxSideSize: Int = 1920

    open fun releaseBitmap() {
        bitmap?.recycle()
        bitmap = null
    }


    /**
     * Only OutOfMemoryError is caught here; the input bitmap is not recycled and stays owned by
     * the caller.
     */
    open fun processBitmap(bmp: Bitmap, rotationAngle: Int, flipHorizontally: Boolean): ProcessResult {
        try {
            bitmap = transformBitmap(bmp, rotationAngle, maxSideSize, flipHorizontally)
            // thumbnail
            val thumb = createThumbnail(bitmap!!)
            return SuccessResult(bitmap!!, thumb)
        } catch (e: OutOfMemoryError) {
            return ErrorResult(ErrorCodes.ErrorInfo.outOfMemory())
        }
    }

    /**
     * Scales so the longer side becomes 250: for example, 1920x1080 gives scale 0.1302 and a
     * 250x140 thumbnail. An image already within 250 on both sides is returned as the same
     * instance.
     */
    fun createThumbnail(bitmap: Bitmap): Bitmap {
        var thumbBitmap: Bitmap = bitmap
        if (bitmap.width > 250 || bitmap.height > 250) {
            val scale = 250f / Math.max(bitmap.width, bitmap.height)
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }
        return thumbBitmap
    }

    fun loadBitmap(imageFile: File): ProcessResult {
        try {
            val options = BitmapFactory.Options().apply {
                inMutable = true
            }
            // A file that cannot be decoded gives null, which fails processBitmap's non-null
            // parameter and ends as an unknown-error result.
            val srcBitmap= BitmapFactory.decodeFile(imageFile.absolutePath, options)
            return processBitmap(srcBitmap, 0, false)
        } catch (e: Exception) {
            return ErrorResult(ErrorCodes.ErrorInfo.unknown())
        }
    }

    /**
     * Quality is 60. With no bitmap held, the file is still opened and emptied, and true is
     * returned.
     */
    open fun saveAsJpeg(jpeg: File): Boolean {
        return try {
            FileOutputStream(jpeg).use { out ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 60, out)
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun transformBitmap(bitmap: Bitmap, rotationAngle: Int, maxImageSide: Int, flipHorizontally: Boolean): Bitmap {
        var potentiallyTransformed = false
        val matrix: Matrix = Matrix()
        // Matrix steps are post-concatenated, so scaling happens first, then rotation, then the
        // mirror. For example, 4000x3000 with a max of 1920 scales by 0.48 to 1920x1440, and a
        // 90-degree turn makes it 1440x1920. A maxImageSide of zero or below disables scaling.
        if (maxImageSide > 0 && ((bitmap.width > maxImageSide) || (bitmap.height > maxImageSide))) {
            val scale: Float = maxImageSide.toFloat()/ max(bitmap.width, bitmap.height).toFloat()
            matrix.postScale(scale, scale)
            potentiallyTransformed = true
        }
        if (rotationAngle != 0) {
            matrix.postRotate(rotationAngle.toFloat())
            potentiallyTransformed = true
        }
        if (flipHorizontally) {
            matrix.postScale(-1.0f, 1.0f)
            potentiallyTransformed = true
        }

        val rotatedBitmap = if (potentiallyTransformed) {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            // With nothing to change, a mutable ARGB_8888 copy is still made, so the result is a
            // separate bitmap from the input.
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        return rotatedBitmap
    }


    companion object
}
