/*
 * Wraps a map Marker as a DualValueBase pair, with the marker as the first value and its tag as
 * the second. The position accessors convert between GeoPoint and the map's LatLng, and the other
 * setters pass values straight to the marker.
 */
package unnamed

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

class MapMarkerWrapper(private val marker: Marker) : DualValueBase() {

    fun setIcon(icon: Bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
    }

    fun setPosition(position: GeoPoint) {
        marker.position = position.toLatLng()
    }

    override val first: Marker get() = marker

    /**
     * Data object hold in marker; a marker without one gives [NO_TAG].
     */
    override val second: Any get() = marker.tag ?: NO_TAG

    fun setAlpha(alpha: Float) {
        marker.alpha = alpha
    }

    fun setAnchor(u: Float, v: Float) {
        marker.setAnchor(u, v)
    }

    /**
     * Builds a new GeoPoint on each call, copying latitude and longitude from the marker's current
     * LatLng.
     */
    fun getPosition(): GeoPoint {
        val latLng = marker.position
        return GeoPoint(latLng.latitude, latLng.longitude)
    }

    fun remove() = marker.remove()

    fun getRotation() = marker.rotation
    fun setRotation(rotation: Float) {
        marker.rotation = rotation
    }

    fun setTag(tag: Any?) {
        marker.tag = tag
    }

    fun setVisible(isVisible: Boolean) {
        marker.isVisible = isVisible
    }

    companion object {
        /**
         * A single shared sentinel compared by identity; it stands for a null tag, so setTag(null)
         * later reads back as NO_TAG.
         */
        val NO_TAG = Any()
    }
}
