package unnamed

/**
 * Two actions a screen reports back: retry and dismiss; and when it comes on screen and leaves it.
 */
interface ScreenCallbacks {
    fun onRetry()
    fun onDismiss()
    fun onScreenShown() {}
    fun onScreenHidden() {}
}
