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
    val isVisible: Boolean


    /**
     * Dismiss the dialog programmatically.
     */
    fun dismiss()

    fun clear()
}
