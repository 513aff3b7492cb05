package unnamed

import android.os.Bundle
import android.os.IBinder

/** Puts a binder into a [Bundle] for [bundleOf]. */
object BinderBundleWriter {
    fun putBinder(bundle: Bundle, key: String, value: IBinder?) {
        bundle.putBinder(key, value)
    }
}
