/*
 * Callback interface that receives a clicked marker and returns a Boolean result.
 */
package unnamed

interface MarkerClickListener {
    fun onMarkerClick(marker: DualValueBase) : Boolean
}
