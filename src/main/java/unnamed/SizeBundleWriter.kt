package unnamed

import android.os.Bundle
import android.util.Size
import android.util.SizeF

/** Puts a [Size] or a [SizeF] into a [Bundle] for [bundleOf]. */
object SizeBundleWriter {
    fun putSize(bundle: Bundle, key: String, value: Size?) {
        bundle.putSize(key, value)
    }

    fun putSizeF(bundle: Bundle, key: String, value: SizeF?) {
        bundle.putSizeF(key, value)
    }
}
