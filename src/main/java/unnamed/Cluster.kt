package unnamed

import com.google.android.gms.maps.model.LatLng

/**
 * Items shown as one marker at the mean of their positions.
 */
class Cluster<T : ClusterItem>(val items: List<T>) {
    val size: Int get() = items.size

    val position: LatLng
        get() = LatLng(items.sumOf { it.getPosition().latitude } / size, items.sumOf { it.getPosition().longitude } / size)
}
