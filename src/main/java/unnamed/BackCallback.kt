/*
 * Keeps an enabled flag and a list of Cancellable handles for a back-press handler. Subclasses
 * must implement onBackPressed and may override the start, progress and cancel hooks. Setting the
 * flag calls one optional listener, and cancelAllCancellables calls cancel on every stored handle.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

abstract class BackCallback(enabled: Boolean) {
    var enabledChangedCallback: (() -> Unit)? = null

    /**
     * A copy-on-write list, so cancelAllCancellables can iterate while a cancel() call adds or
     * removes handles without a ConcurrentModificationException.
     */
    private val cancellables = CopyOnWriteArrayList<Cancellable>()

    private var enabled: Boolean = enabled

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(value: Boolean) {
        enabled = value
        // The listener runs on every call, even when the value is unchanged.
        enabledChangedCallback?.invoke()
    }

    abstract fun onBackPressed()

    open fun onBackStarted(backEvent: BackEventCompat) { }

    open fun onBackProgressed(backEvent: BackEventCompat) { }

    open fun onBackCancelled() { }

    @JvmName("addCancellable")
    fun addCancellable(cancellable: Cancellable) {
        cancellables.add(cancellable)
    }

    fun cancelAllCancellables() {
        cancellables.forEach { it.cancel() }
    }

    @JvmName("removeCancellable")
    fun removeCancellable(cancellable: Cancellable) {
        cancellables.remove(cancellable)
    }
}
