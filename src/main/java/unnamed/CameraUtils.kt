/*
 * Camera preview helpers: one rejects every preview format except NV21, the other sizes one NV21
 * frame buffer.
 */
package unnamed

import android.graphics.ImageFormat
import android.hardware.Camera

fun Camera.Parameters.ensureNv21Format() {
  if (previewFormat != ImageFormat.NV21) {
    throw UnsupportedOperationException("Only NV21 preview format is supported")
  }
}

fun Camera.Size.computeFrameByteSize(): Int {
  // NV21 takes 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes.
  return width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8
}
