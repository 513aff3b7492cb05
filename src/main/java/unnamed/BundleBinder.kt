/*
 * Static helper storing an IBinder in a Bundle under the given key.
 */
package unnamed

import android.os.Bundle
import android.os.IBinder

object BundleBinder {

    @JvmStatic
    fun putBinder(
        bundle: Bundle,
        key: String,
        value: IBinder
    ) {
        bundle.putBinder(key, value)
    }
}
