/*
 * Callbacks for retry, reset, refresh, close and dismiss actions.
 */
package unnamed

interface StateListener {
    fun onRetry()
    fun onReset()
    fun onRefresh()
    fun onClose()
    fun onDismiss()
}
