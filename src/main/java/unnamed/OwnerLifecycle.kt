/*
 * Declares lifecycle extension functions on LifecycleProvider that take a ScreenLifecycleListener.
 * Each body is empty, so calling any of them has no effect.
 */
package unnamed

inline fun LifecycleProvider.onAttach(owner: ScreenLifecycleListener) {}

inline fun LifecycleProvider.onDetach(owner: ScreenLifecycleListener) {}

inline fun LifecycleProvider.onStart(owner: ScreenLifecycleListener) {}

inline fun LifecycleProvider.onStop(owner: ScreenLifecycleListener) {}

inline fun LifecycleProvider.onResume(owner: ScreenLifecycleListener) {}

inline fun LifecycleProvider.onPause(owner: ScreenLifecycleListener) {}
