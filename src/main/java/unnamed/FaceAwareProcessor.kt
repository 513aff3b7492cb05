/*
 * Passes a photo through transformBitmap with its rotation, flip and a 1280 limit, and can reject
 * it when no face is found. It then stamps a vehicle icon and the current time on it and returns
 * it with a thumbnail. processBitmap stores the working image in the inherited bitmap field, which
 * drawOverlay and saveAsJpeg then read, so processBitmap must run first.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.media.FaceDetector
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

open class FaceAwareProcessor(context: Activity, private val detectFace: Boolean) : PhotoProcessor(context) {

    private val maxSize = 1280
    /**
     * Counts down once per detecting call; after two attempts, later photos get the overlay
     * without any face check.
     */
    private var remainingFaceChecks = 2

    override fun processBitmap(bitmap: Bitmap, rotation: Int, flipHorizontal: Boolean): PhotoProcessor.ProcessResult {
        try {
            this.bitmap = bitmap
            this.bitmap = transformBitmap(bitmap, rotation, maxSize, flipHorizontal)
            if (detectFace) {
                if (remainingFaceChecks > 0) {
                    remainingFaceChecks--
                    val faceDetector = FaceDetector(this.bitmap!!.width, this.bitmap!!.height, 1)
                    val faces = arrayOfNulls<FaceDetector.Face>(1)
                    if (faceDetector.findFaces(this.bitmap!!, faces) > 0) {
                        val face = faces.getOrNull(0)
                        // A face found with confidence below 0.3 still counts as missing, so 0.25
                        // yields faceNotFound.
                        if (face == null || face.confidence() < .3) {
                            return PhotoProcessor.ErrorResult(ErrorCodes.ErrorInfo.faceNotFound())
                        }
                    } else {
                        return PhotoProcessor.ErrorResult(ErrorCodes.ErrorInfo.faceNotFound())
                    }
                    drawOverlaySafely()
                } else {
                    drawOverlaySafely()
                }
            } else drawOverlaySafely()
            val mainBmp = this.bitmap!!
            return PhotoProcessor.SuccessResult(mainBmp, createThumbnail(mainBmp))
        } catch (e: Exception) {
            e.printStackTrace()
            // Only an exception whose cause is OutOfMemoryError maps to outOfMemory; an
            // OutOfMemoryError thrown directly is an Error, not an Exception, so this catch does
            // not take it.
            val error = if (e.cause is OutOfMemoryError) {
                System.gc()
                ErrorCodes.ErrorInfo.outOfMemory()
            } else ErrorCodes.ErrorInfo.processingFailed()
            return PhotoProcessor.ErrorResult(error)
        }
    }

    /**
     * Overlay failures are printed and swallowed, so the photo still succeeds without its stamp.
     */
    private fun drawOverlaySafely() {
        try {
            drawOverlay()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the current bitmap at JPEG quality 50; with a null bitmap nothing is written, no
     * exception arises, and the result is still true.
     */
    override fun saveAsJpeg(outFile: File): Boolean {
        try {
            FileOutputStream(outFile).use { os ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, os)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun drawOverlay() {
        val canvas = Canvas(bitmap!!)
        val paint = Paint()
        paint.apply {
            color = Color.WHITE
            textSize = 14f
        }
        val strokePaint = Paint()
        strokePaint.apply {
            color = Color.BLACK
            textSize = 14f
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }
        val vehicleIcon = BitmapUtils.vehicleIconResId
        val bmp = BitmapFactory.decodeResource(activity.resources, vehicleIcon)
        // The icon sits 20 px in from the left edge and 20 px up from the bottom.
        canvas.drawBitmap(bmp, 20f, (bitmap!!.height - bmp.height - 20).toFloat(), paint)
        val locale = LocaleManager.currentLocale(activity)
        val time = SimpleDateFormat("HH:mm dd.MM.yyyy", locale).format(Date())
        val rect = Rect()
        // The bounds are measured once to place the time's baseline 20 px in from the right and 20
        // px plus the text height above the bottom; the black stroke is drawn first and the white
        // fill over it, which outlines the text.
        paint.getTextBounds(time, 0, time.length, rect)
        canvas.drawText(
            time, (bitmap!!.width - 20 - rect.width()).toFloat(),
            (bitmap!!.height - 20 - rect.height()).toFloat(), strokePaint
        )
        canvas.drawText(
            time, (bitmap!!.width - 20 - rect.width()).toFloat(),
            (bitmap!!.height - 20 - rect.height()).toFloat(), paint
        )
    }

}
