/*
 * Puts a pin on the map for each preset location and opens that station when its pin is tapped.
 * onRetry reloads the pins on the UI thread and then registers the fragment as marker click
 * listener; onDismiss removes the pins and unregisters. The markers list is shared state: the
 * reload fills it inside the map callback, and clearMarkers takes the pins off the map and empties
 * it.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.seltetia.android.pult.helper.LocationHelper

class GazStationsFragment : MapChildFragment(), MarkerClickListener {

    /**
     * Holds every marker that was added, so that clearMarkers can remove them from the map again.
     */
    private val markers = ArrayList<MapMarkerWrapper>()

    companion object {
        @JvmStatic
        private fun getMarkers(fragment: GazStationsFragment): ArrayList<MapMarkerWrapper> {
            return fragment.markers
        }

        @JvmStatic
        private fun reloadMarkersOnUiThread(fragment: GazStationsFragment) {
            // Cleared first so that a repeated onRetry does not stack duplicate pins.
            fragment.clearMarkers()
            fragment.setMapCallback { mapWrapper: MapWrapper ->
                val location: Location? = LocationHelper.recentLocation
                val geoPoint = if (location != null) toGeoPoint(location) else null

                val allPoints = ArrayList<GeoPoint>()
                val addresses = PresetLocations.addresses
                for (pair in addresses) {
                    // Each address is tried on its own. If building or adding one marker throws,
                    // including when the fragment has no activity, only that pin is skipped.
                    try {
                        val markerBuilder = MarkerBuilder()
                        markerBuilder.setPosition(pair.second)
                        markerBuilder.setIcon(BitmapFactory.decodeResource(fragment.resources, R.drawable.ic_alert_makroset))
                        markerBuilder.setAnchor(0.5f, 1.0f)
                        val marker = mapWrapper.addMarker(fragment.activity!!, markerBuilder)
                        if (marker != null) {
                            // The StationTag lets onMarkerClick tell station pins from other
                            // markers and recover the station name.
                            marker.setTag(StationTag(pair.first, pair.second))
                            getMarkers(fragment).add(marker)
                        }
                    } catch (e: Exception) {
                        // ignore
                    }

                    // Points are collected only when a location is known, because they serve only
                    // the bounds below. A point is kept even if its marker failed.
                    if (geoPoint != null) {
                        allPoints.add(pair.second)
                    }
                }

                if (geoPoint != null) {
                    try {
                        // The driver's position joins the bounds, so the view covers the driver
                        // and every station.
                        allPoints.add(geoPoint)
                        mapWrapper.moveToBounds(
                            allPoints,
                            fragment.context?.let {
                                // Padding is 15 dp converted to pixels, or 10 when the fragment
                                // has no context.
                                DisplayUtils.instance.intDpToPixels(it, 15)
                            } ?: 10
                        )
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        clearMarkers()
        removeMarkerClickListener(this)
    }

    override fun onMarkerClick(marker: DualValueBase): Boolean {
        val tag = marker.second
        if (tag is StationTag) {
            val activity = getActivity()
            if (activity != null) {
                MapNavigator.showStation(activity, tag.name)
            }
            // Returning true consumes the tap for station pins; any other marker gets false and is
            // left to other handling.
            return true
        }
        return false
    }

    private fun clearMarkers() {
        for (marker in markers) {
            marker.remove()
        }
        markers.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_layer_vervex_gazstations, container, false)
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "LayerVervexGazStationsFragment")
        reloadMarkers()
        addMarkerClickListener(this)
    }

    private fun reloadMarkers() {
        val activity = getActivity()
        if (activity != null) {
            // With no attached activity, nothing is reloaded.
            activity.runOnUiThread {
                reloadMarkersOnUiThread(this@GazStationsFragment)
            }
        }
    }
}
