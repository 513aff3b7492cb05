package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.min

/*
 * Утилиты для работы с изображениями, которые позволяют получить размеры изображения без декодирования,
 * находят степень сжатия для требуемых максимальных размеров изображения и декодируют изображение Bitmap с указанной степенью сжатия
 */

/**
 * Вычисляет коэф-т масштабирования для изображения
 * @param originalResolution исходные размеры изображения
 * @param desiredResolution разрешение, которое соответствует масштабированному изображению
 * @return коэф-т масштабирования
 */
fun calculateScaleFactor(originalResolution: Resolution, desiredResolution: Resolution): Float = min(originalResolution.width / desiredResolution.width.toFloat(), originalResolution.height / desiredResolution.height.toFloat())

/**
 * Масштабирует изображение
 * @receiver ресурс с изображением
 * @param scaleFactor Коэф-т масштабирования
 */
fun ImageResource.decodeSampled(scaleFactor: Float): Bitmap {
    // The factor is truncated. For example, 4000x3000 to 1000x1000 gives min(4.0, 3.0) = 3.
    // BitmapFactory rounds inSampleSize down to a power of two, so 2 is used, and values below 1
    // act as 1.
    val factor = scaleFactor.toInt()

    val options = BitmapFactory.Options().apply {
        inSampleSize = factor
    }
    val data = bytes
    return BitmapFactory.decodeByteArray(data, 0, data.size, options)
}

/**
 * Получает размеры изображения без декодирования
 * @receiver ресурс с изображением
 * @return [Resolution] - размеры изображения
 */
fun ImageResource.readDimensions(): Resolution {
    val options = BitmapFactory.Options()
    // With this flag the decode returns no bitmap and only fills outWidth and outHeight, which
    // stay -1 if the bytes cannot be read.
    options.inJustDecodeBounds = true
    val data = bytes
    BitmapFactory.decodeByteArray(data, 0, data.size, options)
    return Resolution(options.outWidth, options.outHeight)
}
