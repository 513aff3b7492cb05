/*
 * Single-method interface; implementers react when onRefresh is invoked.
 */
package unnamed

interface RefreshCallback {

    fun onRefresh()
}
