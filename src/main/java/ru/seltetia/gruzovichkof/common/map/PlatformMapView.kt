/*
 * A Google MapView that configures the map once it is ready, queues work requested earlier, routes
 * touches through a gesture handler and can replace the base map with tiles built from a URL
 * template. The getMapAsync callback stores the map, applies zoom limits, style and fixed UI
 * settings, and wraps the map. It then runs and clears queued callbacks under the queue's lock,
 * after which whenMapReady runs callbacks at once. Tile settings flow through set_map_tile_url
 * into updateTileOverlay, which either adds a tile overlay with its own zoom cap and hides the
 * base map, or restores the normal map and the default cap.
 */
package ru.seltetia.gruzovichkof.common.map

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import java.net.URL
import java.util.Collections
import java.util.Locale
import unnamed.AppThemeStyle
import unnamed.GestureListener
import unnamed.MapProvider
import unnamed.MapWrapper
import unnamed.TouchGestureHandler

open class PlatformMapView(context: Context, attr: AttributeSet?) : MapView(context, attr),
    TouchGestureHandler.MapController {

    private var map: GoogleMap? = null

    private var tileOverlay: TileOverlay? = null
    private var tileUrl: String? = null

    private var mapStyle: MapStyleOptions? = null

    /**
     * These are the current limits; setZoomLimits pushes a value to the map only when it differs
     * from the stored one.
     */
    private var maxZoom = defaultMaxZoom
    private var minZoom = MAP_MIN_ZOOM

    private val gestureHandler = TouchGestureHandler(context, this)

    /**
     * Callbacks wait here until the map is ready, each paired with a tag; an empty tag means
     * untagged.
     */
    private val pendingCallbacks = Collections.synchronizedList(mutableListOf<Pair<String, (MapWrapper) -> Unit>>())
    private var mapWrapper: MapWrapper? = null

    init {
        getMapAsync { map ->
            this@PlatformMapView.map = map

            map.setMinZoomPreference(minZoom)
            map.setMaxZoomPreference(maxZoom)

            map.isBuildingsEnabled = true
            map.uiSettings.isRotateGesturesEnabled = false

            map.setMapStyle(mapStyle)

            // The wrapper is set and the queue drained under the same lock that
            // whenMapReadyWithTag takes when queuing.
            synchronized(pendingCallbacks) {
                this@PlatformMapView.mapWrapper = MapWrapper(map)
                if (pendingCallbacks.isNotEmpty()) {
                    pendingCallbacks.forEach {
                        it.second(this@PlatformMapView.mapWrapper!!)
                    }

                    pendingCallbacks.clear()
                }
            }

            // Applies a tile URL that was set before the map existed, since updateTileOverlay
            // returned early then.
            updateTileOverlay()
        }
    }

    fun getLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first locale of the configuration's list is used; older versions
            // read the single locale field.
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }

    open fun whenMapReady(callback: (MapWrapper) -> Unit) {
        whenMapReadyWithTag(callback, null)
    }

    open fun whenMapReadyWithTag(callback: (MapWrapper) -> Unit, tag: String?) {
        mapWrapper?.let {
            callback.invoke(it)
        } ?: synchronized(pendingCallbacks) {
            // Untagged callbacks all accumulate. A tagged one replaces any queued callback with
            // the same tag, so two calls tagged "camera" before readiness run only the second.
            if (tag.isNullOrEmpty()) {
                pendingCallbacks.add(Pair("", callback))
            } else {
                pendingCallbacks.removeAll { it.first == tag }
                pendingCallbacks.add(Pair(tag, callback))
            }
        }
    }

    fun setZoomLimits(map: GoogleMap?, min: Float, max: Float) {
        if (maxZoom != max) {
            maxZoom = max
            map?.setMaxZoomPreference(maxZoom)
        }

        if (minZoom != min) {
            minZoom = min
            map?.setMinZoomPreference(minZoom)
        }
    }

    fun updateTileOverlay() {
        val url = tileUrl
        // Without a URL or a map, the base map type and default zoom cap return and any overlay is
        // removed. The stored cap changes even when the map is null, and the minimum is kept.
        if (url.isNullOrBlank() || map == null) {
            map?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            setZoomLimits(map, minZoom, defaultMaxZoom)

            tileOverlay?.remove()
            tileOverlay = null

            return
        }

        // An overlay is built only when none exists; setting a different URL removes the current
        // overlay first.
        if (tileOverlay == null) {
            // Tiles are 256 px square. {s} becomes that size and {l} the lowercase language of the
            // current locale, while {z}, {x} and {y} are filled per tile.
            val size = 256
            val tileProvider = TemplateTileProvider(
                size,
                url.replace("{s}", size.toString()).replace(
                    "{l}",
                    getLocale(context).language.lowercase()
                )
            )
            // The base map is hidden so only the tiles show. The cap rises to tileMaxZoom, which
            // is 19.5, or 16 on API 22.
            map?.setMapType(GoogleMap.MAP_TYPE_NONE)
            setZoomLimits(map, minZoom, tileMaxZoom)
            tileOverlay = map?.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
        }
    }

    open fun set_map_gesture_listener(listener: GestureListener) {
        gestureHandler.setGestureListener(listener)
    }

    open fun set_map_style(style: AppThemeStyle) {
        mapStyle = style.styleFor(MapProvider.GOOGLE_MAPS)?.let {
            if (it.isEmpty()) {
                null
            } else {
                MapStyleOptions(it)
            }
        }
        map?.setMapStyle(mapStyle)
    }

    open fun set_map_tile_url(url: String?) {
        // A changed URL drops the current overlay so a new one gets built; the same URL keeps it.
        if (url != tileUrl) {
            tileOverlay?.remove()
            tileOverlay = null
        }
        tileUrl = url
        updateTileOverlay()
    }

    override fun onDoubleTap(): Boolean {
        // Zooms in one level, animated over 400 ms, and consumes the tap.
        map?.animateCamera(CameraUpdateFactory.zoomIn(), 400, null)
        return true
    }

    override fun zoomBy(fraction: Double): Boolean {
        map?.let { map ->
            val currentZoom = map.cameraPosition.zoom
            val newZoom = currentZoom + fraction
            // Moves only when the step stays strictly inside the limits. For example, at zoom 18.5
            // with max 19, a step of +0.7 gives 19.2 and is ignored; a zero step never moves. The
            // gesture counts as handled whenever a map exists.
            if (newZoom > currentZoom && newZoom < maxZoom || newZoom < currentZoom && newZoom > minZoom) {
                val update = CameraUpdateFactory.newLatLngZoom(map.cameraPosition.target, newZoom.toFloat())
                map.moveCamera(update)
            }

            return true
        }

        return false
    }

    override fun get_scale_fraction(): Float {
        return 1.7f
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Events the gesture handler consumes never reach the MapView.
        return if (gestureHandler.onTouchEvent(ev)) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    open fun set_debug_mode_enabled(enabled: Boolean) {
        // Only the stored minimum changes here. zoomBy checks against it at once, and the
        // map-ready callback applies it if the map is not ready yet.
        this.minZoom = if (enabled) {
            MAP_DEBUG_MIN_ZOOM
        } else {
            MAP_MIN_ZOOM
        }
    }

    open fun set_map_touch_locked(locked: Boolean) {
        gestureHandler.setTouchLocked(locked)
    }

    open fun set_zoom_wrapper_enabled(enabled: Boolean) {
        gestureHandler.setZoomEnabled(enabled)
    }

    companion object {
        const val MAP_MIN_ZOOM = 6f

        const val MAP_DEBUG_MIN_ZOOM = 5f

        /**
         * API 22 (LOLLIPOP_MR1) is capped at 16; other versions are capped at 19.
         */
        val defaultMaxZoom = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            16f
        } else {
            19f
        }
        private val tileMaxZoom = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            16f
        } else {
            19.5f
        }
    }

    class TemplateTileProvider(size: Int, private val template: String) : UrlTileProvider(size, size) {
        /**
         * For example, the template tiles/{z}/{x}/{y} at zoom 5, x 17, y 10 becomes tiles/5/17/10.
         * A string that is not a valid URL makes the URL constructor throw.
         */
        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
            val urlString = template
                .replace("{z}", zoom.toString())
                .replace("{x}", x.toString())
                .replace("{y}", y.toString())
            return URL(urlString)
        }
    }
}
