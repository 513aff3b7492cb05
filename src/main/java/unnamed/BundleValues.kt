package unnamed

import android.os.Bundle

object BundleValues {
    /** The value under [key] when it is a [clazz], else null. */
    @Suppress("DEPRECATION")
    fun <T> get(bundle: Bundle, key: String, clazz: Class<T>): T? = bundle.get(key)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
}
