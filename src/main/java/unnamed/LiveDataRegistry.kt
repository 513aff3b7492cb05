/*
 * Keeps a set of LiveData instances compared by reference rather than by equals, alongside the
 * Room database it was given.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Класс отслеживает Live Data
 */
class LiveDataRegistry(private val database: RoomDatabase) {

    private val liveData: MutableSet<LiveData<*>> = Collections.newSetFromMap(IdentityHashMap<LiveData<*>, Boolean>())
}
