/*
 * Builds a CameraFilter from elements 0 and 1; shorter arrays throw.
 */
package unnamed

fun IntArray.toSize(): CameraFilter {
    return CameraFilter(get(0), get(1))
}
