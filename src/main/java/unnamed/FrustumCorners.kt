/*
 * Holds the four geographic corners of a frustum: near left and right, far left and right.
 */
package unnamed

class FrustumCorners(
         private val nearLeft: GeoPoint,
         val nearRight: GeoPoint,
         private val farLeft: GeoPoint,
         private val farRight: GeoPoint
)
