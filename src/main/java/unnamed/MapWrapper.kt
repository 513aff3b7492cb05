/*
 * Adapts a GoogleMap to the app's own geo and camera types: GeoPoint values are turned into LatLng
 * on the way in and back on the way out, markers and polygons come back wrapped, and camera-start
 * reasons become BackSource values. The map is held only through a weak reference, so every method
 * first reads mapRef and quietly does nothing, or returns null, once the map has been collected.
 * Padding is cached so repeated identical calls skip the map, and the bounds helpers differ in how
 * they treat an empty point list and failures.
 */
package unnamed

import com.google.android.gms.maps.model.PolygonOptions
import android.content.Context
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import java.lang.ref.WeakReference

class MapWrapper(map: GoogleMap): CameraController {
    /**
     * Weak so this wrapper alone does not keep the map alive.
     */
    val mapRef = WeakReference(map)
    private val uiSettingsSetter = UiSettingsSetter()
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    fun setPadding(context: Context, left: Int, top: Int, right: Int, bottom: Int) {
        updatePadding(context, left, top, right, bottom)
    }

    fun updatePadding(context: Context, left: Int, top: Int, right: Int, bottom: Int) {
        //проверяем изменилось ли что нибудь
        if (paddingLeft != left || paddingTop != top || paddingRight != right || paddingBottom != bottom) {
            // Values are stored only after the map is known to exist, so a call that finds the map
            // gone does not mark the new padding as applied; e.g. (0, 100, 0, 0) sent twice
            // reaches the map once.
            val map = mapRef.get() ?: return
            paddingLeft = left
            paddingTop = top
            paddingRight = right
            paddingBottom = bottom

            map.setPadding(left, top, right, bottom)
        }
    }

    fun setMapClickListener(listener: LocationListener) {
        val map = mapRef.get() ?: return
        // GoogleMap keeps one click listener, so each call replaces the previous one; the tapped
        // LatLng is handed on as a GeoPoint.
        map.setOnMapClickListener { listener.onLocationChanged(GeoPoint(it.latitude, it.longitude)) }
    }

    fun setMarkerClickListener(listener: MarkerClickListener) {
        val map = mapRef.get() ?: return
        map.setOnMarkerClickListener { listener.onMarkerClick(MapMarkerWrapper(it)) }
    }

    fun setMarkerDragListener(listener: MarkerListener) {
        val map = mapRef.get() ?: return
        // Drag start, move and end are reported as onCreated, onChanged and onRemoved, each with a
        // new MapMarkerWrapper around the same Marker.
        map.setOnMarkerDragListener(object: GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
                listener.onCreated(MapMarkerWrapper(marker))
            }
            override fun onMarkerDrag(marker: Marker) {
                listener.onChanged(MapMarkerWrapper(marker))
            }
            override fun onMarkerDragEnd(marker: Marker) {
                listener.onRemoved(MapMarkerWrapper(marker))
            }
        })
    }

    override fun animateCamera(position: GeoPoint, durationMs: Int) {
        mapRef.get()?.animateCamera(CameraUpdateFactory.newLatLng(position.toLatLng()), durationMs, null)
    }

    override fun animateCameraBounds(locs: Iterable<GeoPoint>, width: Int, height: Int, padding: Int, durationMs: Int) {
        // LatLngBounds.Builder.build throws when no point was included, so an empty locs lands in
        // the catch and the camera stays put; the width and height form of newLatLngBounds does
        // not need the map to have been laid out.
        try {
            val builder = LatLngBounds.Builder()
            locs.map { builder.include(it.toLatLng()) }

            mapRef.get()?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            builder.build(),
                            width,
                            height,
                            padding
                    ), durationMs, null)
        }
        catch (ex: Exception) {
            /* igonred */
        }
    }

    override fun animateCameraZoom(position: GeoPoint, zoom: Float, durationMs: Int) {
        mapRef.get()?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                position.toLatLng(), zoom
            ), durationMs, null)
    }

    /**
     * Only MarkerBuilder instances are added. Any other BaseMarkerBuilder returns null, just as a
     * collected map does.
     */
    fun addMarker(context: Context, options: BaseMarkerBuilder): MapMarkerWrapper? {
        if(options is MarkerBuilder) {
            return mapRef.get()?.addMarker(options.build(context))?.let { MapMarkerWrapper(it) }
        }
        return null
    }

    fun addPolygon(options: PolygonOptions): PolygonOverlay? {
        return mapRef.get()?.addPolygon(options)?.let { PolygonOverlay(it) }
    }

    fun animateToBounds(locs: Iterable<GeoPoint>, padding: Int, durationMs: Int) {
        try {
            val builder = LatLngBounds.Builder()
            locs.map { builder.include(it.toLatLng()) }

            // The padding-only newLatLngBounds needs the map to be laid out, otherwise the camera
            // call throws; that failure and empty input are caught and only printed.
            mapRef.get()?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(), padding
                ), durationMs, null)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getCameraPosition(): CameraState? {
        // Null when the map is gone; otherwise the camera target becomes a GeoPoint paired with
        // the current zoom.
        return mapRef.get()?.cameraPosition?.let { CameraState(GeoPoint(it.target.latitude, it.target.longitude), it.zoom) }
    }

    fun getProjection(): ProjectionApi? {
        return mapRef.get()?.projection?.let{ MapProjection(it) }
    }

    fun moveCamera(position: GeoPoint, zoom: Float) {
        mapRef.get()?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        position.toLatLng(), zoom)
        )
    }

    fun moveToBounds(locs: Iterable<GeoPoint>, padding: Int) {
        // There is no catch here, so an empty locs makes build throw to the caller, as does
        // calling before the map is laid out.
        val builder = LatLngBounds.Builder()
        locs.map { builder.include(it.toLatLng()) }

        mapRef.get()?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                        builder.build(), padding)
        )
    }

    fun moveCameraBounds(locs: Iterable<GeoPoint>, width: Int, height: Int, padding: Int) {
        // count() walks the whole Iterable; returning on empty keeps build from throwing, and any
        // other failure from moveCamera is swallowed.
        if(locs.count() <= 0) return
        val builder = LatLngBounds.Builder()
        locs.map { builder.include(it.toLatLng()) }

        try {
            mapRef.get()?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    width,
                    height,
                    padding
                )
            )
        }
        catch (ex: Throwable) {

        }
    }

    fun setCameraIdleListener(listener: CameraIdleListener) {
        mapRef.get()?.setOnCameraIdleListener { listener.onCameraIdle() }
    }

    fun setCameraMoveListener(listener: RefreshCallback) {
        mapRef.get()?.setOnCameraMoveListener { listener.onRefresh() }
    }

    fun setCameraMoveStartedListener(listener: BackSourceListener) {
        mapRef.get()?.setOnCameraMoveStartedListener {
            // Reason codes other than the three known constants map to UNKNOWN.
            listener.onSourceChanged(
                when(it) {
                    GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> BackSourceListener.BackSource.GESTURE
                    GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> BackSourceListener.BackSource.API_ANIMATION
                    GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> BackSourceListener.BackSource.DEVELOPER_ANIMATION
                    else -> BackSourceListener.BackSource.UNKNOWN
                }
            )
        }
    }

    fun zoomIn() {
        // Each call animates the zoom one level in; zoomOut does the same outward.
        mapRef.get()?.animateCamera(CameraUpdateFactory.zoomIn())
    }

    fun zoomOut() {
        mapRef.get()?.animateCamera(CameraUpdateFactory.zoomOut())
    }

    fun setMyLocationEnabled(flag: Boolean) {
        // GoogleMap requires location permission here and throws a SecurityException without it.
        mapRef.get()?.isMyLocationEnabled = flag
    }
    fun getMap(): GoogleMap? {
        return mapRef.get()
    }

    fun getUiSettingSetter(): UiSettingsSetter {
        return uiSettingsSetter
    }

    /**
     * Inner so it reads the outer mapRef; its one instance is made with the wrapper, and its
     * setters also do nothing once the map is gone.
     */
    inner class UiSettingsSetter {
        fun setZoomControlsEnabled(flag: Boolean) {
            mapRef.get()?.uiSettings?.isZoomControlsEnabled = flag
        }

        fun setCompassEnabled(flag: Boolean) {
            mapRef.get()?.uiSettings?.isCompassEnabled = flag
        }

        fun setMapToolbarEnabled(flag: Boolean) {
            mapRef.get()?.uiSettings?.isMapToolbarEnabled = flag
        }

    }
}
