/*
 * Wraps a clustering core on a Google map so callers can add items as ClusterMarker, recluster and
 * handle clicks. A private renderer colours clusters by size, applies each item's icon and anchor,
 * and writes marker tags: the item's tag for single items, an EmptyStateHolder for clusters.
 * Cluster clicks reach handleClusterClick only after setOnClusterClickListener registers it with
 * the core, and are turned into GeoPoint lists for the caller. Marker clicks are not hooked here:
 * the map's owner passes each pair to handleMarkerClick. That method forwards cluster-tagged pairs
 * to the core and the rest to the marker listener.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class ClusterManager private constructor(
    private val context: Context,
    private val map: GoogleMap
) {
    /**
     * Built with the same context and map; its renderer is replaced in init before any item is
     * added.
     */
    private val clusterManager: ClusterCore<ClusterMarker> = ClusterCore(context, map)

    private var onClusterClickListener: ((List<GeoPoint>) -> Boolean)? = null
    private var onMarkerClickListener: ((DualValueBase) -> Boolean)? = null

    init {
        clusterManager.renderer = ClusterRenderer()
    }

    /**
     * Adding does not redraw; call recluster afterwards for the item to appear.
     */
    fun addItem(item: ClusterMarker) {
        clusterManager.addItem(item)
    }

    fun setOnMarkerClickListener(listener: (DualValueBase) -> Boolean) {
        onMarkerClickListener = listener
    }

    fun recluster() {
        clusterManager.cluster()
    }

    fun clearMarkers() {
        clusterManager.clearMarkers()
    }

    fun clearItems() {
        clusterManager.let { manager ->
            manager.store?.items?.forEach { item ->
                manager.removeItem(item)
            }
        }
        // Reclustering after removal is what takes the removed items' markers off the map.
        clusterManager.cluster()
    }

    fun setOnClusterClickListener(listener: (List<GeoPoint>) -> Boolean) {
        onClusterClickListener = listener
        // The core gets a click listener only here, so cluster clicks go unhandled by this class
        // until this is called once.
        clusterManager.setClusterClickListener { cluster ->
            handleClusterClick(cluster)
        }
    }

    private fun handleClusterClick(cluster: Cluster<ClusterMarker>): Boolean {
        onClusterClickListener?.let { listener ->
            val points = ArrayList<GeoPoint>(cluster.items.size)
            cluster.items.forEach { item ->
                val position: LatLng = item.getPosition()
                points.add(GeoPoint(position.latitude, position.longitude))
            }
            listener(points)
        }

        // The listener's result is ignored; cluster clicks are always consumed
        return true
    }

    /**
     * A pair whose second value is an EmptyStateHolder is a cluster. Its first value goes to the
     * core when it is a Marker, otherwise the click is not consumed (false). Any other pair goes
     * to the marker listener, whose result is returned; with no listener the click is consumed
     * (true).
     */
    fun handleMarkerClick(marker: DualValueBase): Boolean {
        if (marker.second is EmptyStateHolder) {
            val rawMarker = marker.first
            if (rawMarker is Marker) {
                return clusterManager.onMarkerClicked(rawMarker)
            }
            return false
        }

        onMarkerClickListener?.let { listener -> return listener(marker) }
        return true
    }

    class ClusterMarker(
        private val position: GeoPoint,
        val tag: Any?
    ) : ClusterItem {
        /**
         * A null icon leaves the default marker image. The anchor defaults (0.5, 1.0) put the
         * bottom centre of the image on the position.
         */
        var icon: Bitmap? = null
        var anchorX: Float = 0.5f
        var anchorY: Float = 1.0f

        override fun getPosition(): LatLng = position.toLatLng()

        /**
         * Title and snippet are always empty, so clustered markers show no info text.
         */
        override fun getTitle(): String = ""

        override fun getSnippet(): String = ""
    }

    private inner class ClusterRenderer : ClusterRendererBase<ClusterMarker>(context, map, clusterManager) {
        private val smallColor = Color.parseColor("#00c853")
        private val mediumColor = Color.parseColor("#ff9800")
        private val largeColor = Color.parseColor("#f44336")

        /**
         * Size thresholds: 9 gets the first colour, 10 to 19 the second, and 20 or more the third.
         */
        override fun getClusterColor(clusterSize: Int): Int {
            return when {
                clusterSize < 10 -> smallColor
                clusterSize < 20 -> mediumColor
                else -> largeColor
            }
        }

        override fun onBeforeClusterItemRendered(item: ClusterMarker, markerOptions: MarkerOptions) {
            item.icon?.let { markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
            markerOptions.anchor(item.anchorX, item.anchorY)
        }

        override fun onClusterItemUpdated(item: ClusterMarker, marker: Marker) {
            // Copying the item's tag onto the marker lets click handling read it from the Marker
            // later.
            marker.tag = item.tag
            super.onClusterItemUpdated(item, marker)
        }

        override fun onClusterUpdated(cluster: Cluster<ClusterMarker>, marker: Marker) {
            super.onClusterUpdated(cluster, marker)
            // Marks the marker as a cluster so clicks are routed to the cluster manager
            marker.tag = EmptyStateHolder()
        }
    }

    companion object Factory {
        /**
         * Returns null when the wrapper holds no map, so callers must handle a missing manager.
         */
        fun create(context: Context, map: MapWrapper): ClusterManager? {
            val googleMap = map.getMap()
            return if (googleMap != null) ClusterManager(context, googleMap) else null
        }
    }
}
