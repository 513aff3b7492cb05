package unnamed

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Puts the items of [store] on the map: items closer than about [CELL_DP] on screen at the current
 * zoom share one cluster marker; a lone item gets its own marker. [cluster] redraws them.
 */
class ClusterCore<T : ClusterItem>(private val context: Context, private val map: GoogleMap) {
    var store: ClusterStore<T>? = GridStore(context)
    lateinit var renderer: ClusterRendererBase<T>

    private val markers = HashMap<Marker, Cluster<T>>()
    private var clusterClickListener: ((Cluster<T>) -> Boolean)? = null

    fun addItem(item: T) {
        store?.addItem(item)
    }

    fun removeItem(item: T) {
        store?.removeItem(item)
    }

    fun setClusterClickListener(listener: (Cluster<T>) -> Boolean) {
        clusterClickListener = listener
    }

    fun clearMarkers() {
        markers.keys.forEach { it.remove() }
        markers.clear()
    }

    fun cluster() {
        clearMarkers()
        val clusters = store?.getClusters(map.cameraPosition.zoom) ?: return
        for (cluster in clusters) {
            if (cluster.size == 1) {
                val item = cluster.items[0]
                val options = MarkerOptions().position(item.getPosition())
                renderer.onBeforeClusterItemRendered(item, options)
                val marker = map.addMarker(options)
                renderer.onClusterItemUpdated(item, marker)
                markers[marker] = cluster
            } else {
                val marker = map.addMarker(MarkerOptions().position(cluster.position).anchor(0.5f, 0.5f))
                renderer.onClusterUpdated(cluster, marker)
                markers[marker] = cluster
            }
        }
    }

    /**
     * A click on a cluster marker goes to the cluster click listener; other markers are not ours.
     */
    fun onMarkerClicked(marker: Marker): Boolean {
        val cluster = markers[marker] ?: return false
        return clusterClickListener?.invoke(cluster) ?: false
    }

    /**
     * Groups items by the screen cell (CELL_DP square) they fall in at the asked zoom.
     */
    private class GridStore<T : ClusterItem>(context: Context) : ClusterStore<T> {
        private val items = LinkedHashSet<T>()
        private val cellPx = CELL_DP * context.resources.displayMetrics.density

        override fun getItems(): Collection<T> = synchronized(items) { items.toList() }

        override fun getClusters(zoom: Float): Set<Cluster<T>> {
            val worldPx = 256.0 * 2.0.pow(zoom.toDouble())
            val cells = LinkedHashMap<Pair<Long, Long>, MutableList<T>>()
            for (item in getItems()) {
                val p = item.getPosition()
                val x = (p.longitude + 180.0) / 360.0
                val s = sin(p.latitude * PI / 180.0)
                val y = 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
                val key = Pair(floor(x * worldPx / cellPx).toLong(), floor(y * worldPx / cellPx).toLong())
                cells.getOrPut(key) { ArrayList() }.add(item)
            }
            return cells.values.map { Cluster(it) }.toSet()
        }

        override fun addItem(item: T) {
            synchronized(items) { items.add(item) }
        }

        override fun getSize(): Int = synchronized(items) { items.size }

        override fun removeItem(item: T) {
            synchronized(items) { items.remove(item) }
        }

        override fun lock() {}

        override fun unlock() {}
    }

    companion object {
        const val CELL_DP = 100f
    }
}
