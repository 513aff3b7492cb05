package unnamed

import androidx.lifecycle.LiveData
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Класс отслеживает Live Data
 */
class LiveDataRegistry(private val database: xb3) {

    private val liveData: MutableSet<LiveData<*>> = Collections.newSetFromMap(IdentityHashMap<LiveData<*>, Boolean>())
}
