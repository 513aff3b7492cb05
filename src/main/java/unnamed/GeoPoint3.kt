package unnamed

import android.location.Location

/** The map and address code name [GeoPoint] so. */
typealias GeoPoint3 = GeoPoint

fun Location.toGeoPoint(): GeoPoint = GeoPoint(latitude, longitude)

@JvmName("locationToGeoPoint")
fun toGeoPoint(location: Location): GeoPoint = location.toGeoPoint()
