package unnamed

/**
 * Base dialog controller with visibility tracking.
 */
interface DialogController {
    /**
     * Check if dialog is currently visible.
     *
     * @return true if dialog is shown
     */
    fun isVisible(): Boolean


    /**
     * Dismiss the dialog programmatically.
     */
    fun dismiss()

    /**
     * Shows the dialog; callers name this both clear() and show().
     */
    fun clear()

    fun show() = clear()
}
