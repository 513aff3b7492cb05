package unnamed

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

/**
 * The first value is the marker itself and the second is its tag.
 */
class MapMarkerWrapper(private val marker: Marker) : DualValueBase() {

    fun setIcon(icon: Bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
    }

    fun setPosition(position: GeoPoint) {
        marker.position = position.toLatLng()
    }

    override fun getFirst(): Marker = marker

    /**
     * Data object hold in marker
     */
    override fun getSecond(): Any? = marker.tag

    fun setAlpha(alpha: Float) {
        marker.e(alpha)
    }

    fun setAnchor(u: Float, v: Float) {
        marker.f(u, v)
    }

    fun getPosition(): GeoPoint {
        val latLng = marker.position
        return GeoPoint(latLng.a, latLng.b)
    }

    fun remove() = marker.d()

    fun getRotation() = marker.b()
    fun setRotation(rotation: Float) {
        marker.i(rotation)
    }

    /**
     * This is the value getSecond returns.
     */
    fun setTag(tag: Any?) {
        marker.tag = tag
    }

    fun setVisible(isVisible: Boolean) {
        marker.k(isVisible)
    }
}
