/*
 * Converts a GeoPoint into a Google Maps LatLng with the same coordinates.
 */
package unnamed

import com.google.android.gms.maps.model.LatLng

fun GeoPoint.toLatLng(): LatLng {
    return LatLng(latitude, longitude)
}
