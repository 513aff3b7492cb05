/*
 * Helper object for image work: it turns a two-letter country code into a flag emoji, renders QR
 * codes through BackgroundExecutor, and decodes, renders, scales, rotates, mirrors and compresses
 * bitmaps. It also picks drawable ids from the driver's account type. Most methods return a new
 * Bitmap, but scaleToMaxSide and the orientation helpers return the input itself when nothing
 * changes. rotateBitmapByExif reads the EXIF orientation tag and passes it to rotateByOrientation,
 * which calls rotateBitmap and then flipBitmap.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.math.max

object BitmapUtils {
    /** Callers reach these helpers as BitmapUtils.instance too. */
    val instance: BitmapUtils get() = this


    /**
     * Adding this to an uppercase ASCII letter gives its Unicode regional indicator symbol, so 'A'
     * becomes U+1F1E6 and 'D' becomes U+1F1E9.
     */
    private const val REGIONAL_INDICATOR_OFFSET = 0x1F1E6 - 'A'.toInt()

    fun countryFlagEmoji(country: CountryCode): String {
        return countryCodeToEmoji(country.code)
    }

    private const val WHITE_FLAG = "\uD83C\uDFF3"

    fun countryCodeToEmoji(countryISOCode: String): String {
        // Locale.ROOT keeps the uppercasing independent of the device language, so "de" becomes
        // "DE" everywhere.
        val countryCode = countryISOCode.toUpperCase(Locale.ROOT)
        // Any length other than two, including an empty string, gets WHITE_FLAG instead of a pair.
        if (countryCode.length != 2) {
            return WHITE_FLAG
        }

        // Worked example: "DE" gives U+1F1E9 and U+1F1EA, a pair of indicators that renders as one
        // flag.
        val firstChar = Character.codePointAt(countryCode, 0) + REGIONAL_INDICATOR_OFFSET
        val secondChar = Character.codePointAt(countryCode, 1) + REGIONAL_INDICATOR_OFFSET

        // These code points lie above U+FFFF, so toChars yields a two-char surrogate pair for each
        // indicator.
        return String(Character.toChars(firstChar)) + String(Character.toChars(secondChar))
    }

    fun generateQrCodeAsync(context: Context, data: String, callback: (Bitmap) -> Unit, sizePixels: Int = -1) {
        // The callback is called directly from the task that BackgroundExecutor runs, and this
        // code never posts it to the main thread. The default of -1 selects the profile_qr_size
        // dimension.
        BackgroundExecutor.execute(Runnable { generateQrCodeBitmap(sizePixels, context, data, callback) }, BackgroundExecutor.Priority.HEAVY)
    }

    private fun generateQrCodeBitmap(sizePixels: Int, context: Context, data: String, callback: (Bitmap) -> Unit) {
        // Any size of zero or less falls back to the dimension resource.
        val size = if (sizePixels > 0) sizePixels else context.resources.getDimension(R.dimen.profile_qr_size).toInt()
        // If encode throws, the exception leaves the task and the callback is never called.
        val result: BitMatrix = QRCodeWriter().encode(
            data,
            BarcodeFormat.QR_CODE,
            size,
            size
        )
        // The bitmap size is read back from the matrix instead of being taken from size.
        val width = result.width
        val height = result.height
        // RGB_565 has no alpha channel, so the code comes out as opaque black on white.
        val pixels = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                pixels.setPixel(x, y, if (result[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        callback(pixels)
    }

    fun decodeBitmapFromIntent(context: Context, data: Intent): Bitmap? {
        // Returns null when the Intent has no Uri, the resolver gives no stream, opening or
        // decoding throws, or BitmapFactory cannot decode the content.
        val bitmapUri = data.data ?: return null
        try {
            val stream = context.contentResolver.openInputStream(bitmapUri)
            if (stream != null) {
                // use closes the stream after decoding, even when decodeStream throws.
                return stream.use { BitmapFactory.decodeStream(it) }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    fun viewToBitmap(view: View): Bitmap {
        // UNSPECIFIED specs let the view report its own desired size, so the bitmap fits the
        // content rather than any parent. A detached view needs this measure and layout before
        // draw renders anything.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // If the measured width or height is zero, createBitmap throws IllegalArgumentException.
        val returnedBitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    fun dpToPx(ctx: Context, dip: Int): Int {
        val r = ctx.resources
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (dip * r.displayMetrics.density + 0.5f).toInt()
    }

    val defaultIconResId: Int
        get() {
            // GRUZ and TOW_TRUCK accounts get the truck icon, and every other type gets the taxi
            // icon.
            val isTowTruck = DriverAccount.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)
            return if (isTowTruck) R.drawable.ic_circle_truck else R.drawable.ic_circle_taxi
        }

    val vehicleIconResId: Int
        get() {
            // The when has no else branch, so any added ServiceGroup value must be listed here for
            // the code to compile.
            val result = when (DriverAccount.getServiceType()) {
                ServiceGroup.TAXI, ServiceGroup.COURIER, ServiceGroup.BUS, ServiceGroup.UNKNOWN -> R.drawable.ic_service_circle_taxi
                ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK -> R.drawable.ic_service_circle_truck
            }
            return result
        }

    fun getTariffIconResId(level: DriverRatingSettings.DriverLevel): Int =
        when (level) {
            DriverRatingSettings.DriverLevel.DEFAULT -> R.drawable.level_1_default
            DriverRatingSettings.DriverLevel.PRO -> R.drawable.level_2_pro
            DriverRatingSettings.DriverLevel.PRO_BREND -> R.drawable.level_3_pro_brend
            DriverRatingSettings.DriverLevel.DEFAULT_BREND -> R.drawable.level_4_base_brend
        }

    fun scaleToMaxSide(bmp: Bitmap, maxSizePixels: Int, forceScale: Boolean = false): Bitmap {
        val MAX_SIZE = maxSizePixels
        val maxSide = max(bmp.height, bmp.width).toFloat()
        // scale is how many times the longer side exceeds the limit. Dividing both sides by it
        // keeps the aspect ratio.
        val scale = maxSide / MAX_SIZE.toFloat()

        // Example: 4000x3000 with a limit of 1000 gives scale 4 and a 1000x750 result. A 500x250
        // bitmap comes back as is unless forceScale is set, in which case scale 0.5 enlarges it to
        // 1000x500. A negative limit gives a negative scale and returns the input.
        return if ((forceScale || maxSide > MAX_SIZE) && scale > 0) with(bmp) {
            Bitmap.createScaledBitmap(
                bmp,
                (bmp.width / scale).toInt(),
                (bmp.height / scale).toInt(),
                true
            )
        } else bmp
    }

    fun rotateBitmap(bitmap: Bitmap, rotationAngleDegree: Float): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val matrix = Matrix().apply { postRotate(rotationAngleDegree) }
        // createBitmap sizes the output to the rotated bounds, so 90 or 270 degrees swap width and
        // height. Filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    /**
     * runCatching turns any exception into a failure. A failure, a null stream or an empty path
     * all fall back to the original bitmap.
     */
    fun rotateBitmapByExif(context: Context, bitmap: Bitmap, uri: Uri): Bitmap = with(bitmap) {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runCatching {
                val iStream = context.contentResolver.openInputStream(uri)
                if (iStream != null) {
                    val exif = iStream.use { ExifInterface(it) }
                    rotateByOrientation(
                        bitmap,
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    )
                } else null
            }
        } else {
            runCatching {
                val path = UriPathHelper.getPath(context, uri)
                if (!path.isNullOrEmpty()) {
                    val exif = ExifInterface(path)
                    rotateByOrientation(
                        bitmap,
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    )
                } else null
            }
        }).getOrNull() ?: bitmap
    }

    fun rotateByOrientation(bitmap: Bitmap, orientation: Int): Bitmap {
        // EXIF orientation values 6, 8 and 3 rotate by 90, 270 and 180 degrees, 2 mirrors
        // horizontally and 4 mirrors vertically. Any other value, including 5, 7 and
        // ORIENTATION_UNDEFINED, leaves the bitmap unchanged.
        val (degrees, flipHor, flipVer) = when (orientation) {
            6 -> arrayOf(90.0f, false, false)
            8 -> arrayOf(270.0f, false, false)
            3 -> arrayOf(180.0f, false, false)
            2 -> arrayOf(0.0f, true, false)
            4 -> arrayOf(0.0f, false, true)
            else -> arrayOf(0.0f, false, false)
        }
        var bmp = bitmap
        if (degrees != 0.0f) {
            // arrayOf with mixed element types yields Array<Any>, which is why the destructured
            // values are cast here and below.
            bmp = rotateBitmap(bmp, degrees as Float)
        }
        // The flip runs after the rotation, and only a step that changes something creates a new
        // bitmap. When neither step applies, the input instance is returned.
        if (flipVer != false || flipHor != false) {
            bmp = flipBitmap(bmp, flipHor as Boolean, flipVer as Boolean)
        }
        return bmp
    }

    fun flipBitmap(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        val matrix = Matrix().apply {
            // A scale of -1 on an axis mirrors it, and createBitmap shifts the mirrored bounds
            // back to the origin, so the size stays the same.
            preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Сохраняет Bitmap в файл в сжатом формате
     * Возвращает 'true', если сжатие и сохранение в файл успешны
     */
    fun saveCompressed(
        file: File,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 50,
        maxSizeKb: Int = 0
    ): Boolean {
        // result stays true unless some step throws, including the final file write.
        var result = true
        try {
            // Compressing into memory first lets the byte size be checked before anything reaches
            // the file.
            val baos = ByteArrayOutputStream()
            var bmp = bitmap
            bmp.compress(compressFormat, quality, baos)

            if (maxSizeKb > 0) {
                // Integer division by 1024 truncates, so output under 1 KB counts as 0 and 200.9
                // KB counts as 200.
                val size_in = baos.size() / 1024
                logDebug("DASDASD654", "in=$size_in")
                if (size_in > maxSizeKb) {
                    // Both sides are multiplied by the size ratio. For example, 800 KB against a
                    // 200 KB limit gives wf 0.25, so 4000x3000 becomes 1000x750, about a sixteenth
                    // of the pixels.
                    val wf = maxSizeKb / size_in.toFloat()

                    val width = (bmp.width * wf).toInt()
                    val height = (bmp.height * wf).toInt()
                    bmp = Bitmap.createScaledBitmap(bmp, width, height, true)

                    // reset discards the first attempt so that only the rescaled output is
                    // written. The new size is logged but not checked against the limit again.
                    baos.reset()
                    bmp.compress(compressFormat, quality, baos)
                    val size_out = baos.size() / 1024
                    logDebug("DASDASD654", "new_sz=$size_out")
                }
            }

            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.close()
        } catch (e: Exception) {
            System.currentTimeMillis()
            result = false
        }
        return result
    }
}
