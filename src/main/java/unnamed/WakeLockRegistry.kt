/*
 * Global map from wake locks to strings; weak keys let unreferenced locks drop out.
 */
package unnamed

import android.os.PowerManager
import java.util.WeakHashMap

object WakeLockRegistry {

    val wakeLocks: WeakHashMap<PowerManager.WakeLock, String> = WeakHashMap()
}
