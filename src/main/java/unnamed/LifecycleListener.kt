package unnamed

import androidx.lifecycle.LifecycleObserver

/** Observes a lifecycle through @OnLifecycleEvent methods. */
interface LifecycleListener : LifecycleObserver
