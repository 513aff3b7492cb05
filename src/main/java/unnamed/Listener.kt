/*
 * Declares a callback contract with paired start and stop notifications.
 */
package unnamed

interface Listener {

    fun onStart()
    fun onStop()
}
