/*
 * Callback that receives the new DriverStatus through onStatusChanged.
 */
package unnamed

interface StatusListener {
    fun onStatusChanged(status: DriverStatus)
}
