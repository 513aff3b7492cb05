/*
 * Converts an Android Location into a GeoPoint of its latitude and longitude, both as an extension
 * and as a plain function for Java.
 */
package unnamed

import android.location.Location

fun Location.toGeoPoint(): GeoPoint = GeoPoint(latitude, longitude)

@JvmName("locationToGeoPoint")
fun toGeoPoint(location: Location): GeoPoint = location.toGeoPoint()
