package unnamed

import androidx.lifecycle.LifecycleObserver

/**
 * Each callback gets the provider whose lifecycle step fired; each does nothing unless overridden.
 */
interface ScreenLifecycleListener : LifecycleObserver {
    fun onCreate(owner : LifecycleProvider) {}
    fun onResume(owner : LifecycleProvider) {}
    fun onPause(owner : LifecycleProvider) {}
    fun onDestroy(owner : LifecycleProvider) {}
    fun onStart(owner : LifecycleProvider) {}
    fun onStop(owner : LifecycleProvider) {}
}
