/*
 * Immutable pairing of a map target point with a zoom level.
 */
package unnamed

class CameraState(val target: GeoPoint, val zoom: Float)
