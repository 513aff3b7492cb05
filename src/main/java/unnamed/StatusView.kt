package unnamed

/**
 * A view that shows the driver's work status and is kept in step by ViewStatusHub (the status bar,
 * WorkStatusView).
 */
interface StatusView {
    /** Shows the current status (posted to the main thread). */
    fun set_status(status: DriverStatus)

    /** The geozone mode in force; hideMode when there is none. */
    fun showMode(mode: GeozoneMode.GeozoneStatus)

    fun hideMode()

    /** A request for the status is running: the switch gives way to the progress panel. */
    fun showTopPanelLater()

    fun hideActionIconLater()

    /** No request is running: the switch is back. */
    fun hideTopPanelLater()

    fun showActionIconLater()

    /** Shows an error of the status change; true when the view took it. */
    fun showError(error: ErrorCodes.ErrorInfo): Boolean

    /** The choice of status actions (or the status' explanation) that the driver asked for. */
    fun showStatusMessage()

    /** The geozones screen, opened from the mode menu. */
    fun openGeozone()

    /** The geozones screen, to set a home zone up first. */
    fun openGeozoneSetup()

    /** Asks to set the selection settings up first (no home address). */
    fun showSettingsPrompt()

    /** Offers to take orders towards home. */
    fun showHomeDialog()

    /** Offers to turn the current geozone mode off. */
    fun showGeoModeDialog(geo_mode: GeozoneMode.GeozoneStatus)

    /** Tells the driver, once, how their location is used (the privacy policy). */
    fun showPrivacyDialog()
}
