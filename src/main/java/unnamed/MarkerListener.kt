/*
 * Callbacks for when a map marker wrapper is created, removed or changed.
 */
package unnamed

interface MarkerListener {

    fun onCreated(marker: MapMarkerWrapper)
    fun onRemoved(marker: MapMarkerWrapper)
    fun onChanged(marker: MapMarkerWrapper)
}
