/*
 * Wraps a RequestBody so that writing it reports upload percentage to an optional listener.
 * writeTo routes the delegate's output through a counting ForwardingSink. Each write adds its byte
 * count and, when the length is known, reports bytesWritten/total*100.
 */
package unnamed

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody(private val mDelegate: RequestBody, private val mListener: ((progress: Int) -> Unit)?)
  : RequestBody() {
  override fun contentLength(): Long {
      return try
      {
        mDelegate.contentLength()
      } catch (e: IOException) {
        e.printStackTrace()
        -1
      }
    }

  @Throws(IOException::class)
  override fun writeTo(sink: BufferedSink) {
    val fSink = ProgressSink(sink)
    val newSink = fSink.buffer()
    mDelegate.writeTo(newSink)
    // Flushing pushes the buffered bytes through the counting sink before writeTo returns.
    newSink.flush()
  }

  override fun contentType(): MediaType? {
      return mDelegate.contentType()
  }

  private inner class ProgressSink(sink: Sink) : ForwardingSink(sink) {
    private var bytesWritten: Long = 0
    @Throws(IOException::class)
    override fun write(source: okio.Buffer, byteCount: Long) {
      super.write(source, byteCount)
      bytesWritten += byteCount
      val total = contentLength()
      if (total >= 0) mListener?.invoke((bytesWritten.toFloat() / total * 100).toInt())
    }
  }
}
