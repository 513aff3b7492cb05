package unnamed

/**
 * Two actions a screen reports back: retry and dismiss.
 */
interface ScreenCallbacks {
    fun onRetry()
    fun onDismiss()
}
