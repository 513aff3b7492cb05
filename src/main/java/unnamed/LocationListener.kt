/*
 * Callback that receives each new GeoPoint location.
 */
package unnamed

interface LocationListener {
    fun onLocationChanged(loc: GeoPoint)
}
