package unnamed

import com.google.android.gms.maps.model.LatLng

/**
 * One point that ClusterCore may merge with its neighbours.
 */
interface ClusterItem {
    fun getPosition(): LatLng
    fun getTitle(): String
    fun getSnippet(): String
}
