/*
 * Shares one tracked value among observers. Tracking starts when the first listener arrives and
 * stops when the last one leaves. Each new first listener resets the value to initialState before
 * startTracking runs, and every newly added listener immediately receives the current value.
 * setState records changes under the lock and hands delivery to the task executor.
 */
package unnamed

import android.content.Context

abstract class StateTracker<T>(
    context: Context,
    private val taskExecutor: TaskExecutor
) {

    val appContext: Context = context.applicationContext

    abstract fun startTracking()

    abstract fun stopTracking()

    abstract val initialState: T

    protected val lock = Any()

    private var state: T? = null

    private val listeners = mutableSetOf<ValueObserver<T>>()

    fun addListener(listener: ValueObserver<T>) {
        synchronized(lock) {
            if (listeners.add(listener)) {
                if (listeners.size == 1) {
                    state = initialState
                    Logger2.getInstance().debug(LogTags.trackerTag(), "${this::class.java.simpleName}: initial state = $state")
                    startTracking()
                }
                listener.onChanged(state)
            }
        }
    }

    fun removeListener(listener: ValueObserver<T>) {
        synchronized(lock) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking()
            }
        }
    }

    fun setState(newState: T) {
        synchronized(lock) {
            // A value equal to the stored one is dropped, so observers are notified only of real
            // changes.
            if (state == null || state != newState) {
                state = newState
                // The listener set is copied under the lock, so listeners added or removed later
                // do not change this delivery.
                val listenersList = listeners.toList()
                // Listeners are notified off the lock with the state current at delivery time
                taskExecutor.executor.execute {
                    val listenersList1 = listenersList
                    for (listener in listenersList1) {
                        listener.onChanged(state)
                    }
                }
            }
        }
    }
}
