package unnamed

/**
 * All three overloads default to 250 ms; pass duration_ms to change it.
 */
interface CameraController {

    /**
     * Move camera to given coordinates
     * @param position - [GeoPoint] object
     */
    fun animateCamera(position: GeoPoint, duration_ms: Int = 250)

    /**
     * Move camera to given bounds around specified coordinates
     * @param locs - Locations
     * @param width - Map view width
     * @param height - Map view height
     * @param padding - padding
     */
    fun animateCameraBounds(locs: Iterable<GeoPoint>, width: Int, height: Int, padding: Int, duration_ms: Int = 250)

    /**
     * Set map zoom
     */
    fun animateCameraZoom(position: GeoPoint, zoom: Float, duration_ms: Int = 250)

}
