/*
 * Puts address markers on a map, each with a label bitmap for its right and left side, and picks
 * the side that stays on screen. addMarkers keeps the map and renders a BitmapPair per address. It
 * adds an overlay tagged with a NavigationTarget, and overlays and markerIcons share index keys.
 * When the camera goes idle, updateMarkers recomputes each side and changes the icon and anchor
 * only when the side changed. removeAll takes the overlays off the map and empties both
 * collections.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap

class MapMarkers : CameraIdleListener {
    private val overlays = arrayListOf<MapMarkerWrapper>()
    private var map: MapWrapper? = null
    /**
     * Keyed by overlay index and holds both side bitmaps, so updateMarkers can swap them.
     */
    private val markerIcons = HashMap<Int, BitmapPair>()

    fun addMarkers(context: Context, map: MapWrapper, addresses: List<AddressPoint>) {
        this.map = map
        // Addresses with no location get no icon entry or overlay. The index given to the renderer
        // is the address's position, not the overlay's.
        addresses.forEachIndexed { index, it ->
            val position = it.location ?: return@forEachIndexed
            val marker = MarkerRenderer.buildAddressMarkers(context, it.displayText, index)

            // Icons are keyed by the index the overlay takes in overlays, so each marker has its
            // own entry even when two addresses share a position.
            markerIcons[overlays.size] = marker

            val options = MarkerBuilder()
            options.setPosition(position)
            // A null result (no map or projection, off-screen, or room on both sides) falls back
            // to the right-hand icon.
            val direction: MarkerRenderer.Side = resolveDirection(marker, position) ?: MarkerRenderer.Side.RIGHT
            val (icon, anchorX, anchorY) = getIconInfo(marker, direction)
            options.setIcon(icon)
            options.setAnchor(anchorX, anchorY)

            // With no overlay returned, overlays.size stays the same, so the next address
            // overwrites this icon entry.
            val overlay = map.addMarker(context, options) ?: return@forEachIndexed
            overlay.setTag(NavigationTarget(it.displayText, position, direction))
            overlays.add(overlay)
        }
    }

    /**
     * Any side other than RIGHT selects the left bitmap and its anchor pair.
     */
    fun getIconInfo(marker: BitmapPair, direction: MarkerRenderer.Side): Triple<Bitmap, Float, Float> {
        return if (direction == MarkerRenderer.Side.RIGHT)
            Triple(marker.right, marker.rightAnchor.first, marker.rightAnchor.second);

        else
            Triple(marker.left, marker.leftAnchor.first, marker.leftAnchor.second)
    }

    fun resolveDirection(marker: BitmapPair, position: GeoPoint): MarkerRenderer.Side? {
        val mapHal = map ?: return null
        val projection = mapHal.getProjection() ?: return null
        val visibleRegion = projection.getVisibleRegion()

        if (!projection.isVisible(position)) {
            return null
        }

        val screenPosition = projection.toScreenPoint(position)
        val rightMax = projection.toScreenPoint(visibleRegion.nearRight).x

        // Example: at x 100 with a 200-pixel right bitmap and a right edge of 250, 300 is not
        // below 250, so the right side does not fit. With an 80-pixel left bitmap, 20 is above 0,
        // so the result is LEFT.
        val fitsOnRight = (screenPosition.x + marker.right.width) < rightMax
        val fitsOnLeft = (screenPosition.x - marker.left.width) > 0


        // Null when both sides fit, so the caller keeps its default or current side.
        return if (fitsOnRight && fitsOnLeft) null
        else if (fitsOnLeft) MarkerRenderer.Side.LEFT
        else MarkerRenderer.Side.RIGHT
    }


    fun updateMarkers() {
        if (overlays.isEmpty()) return

        // A null side or an unchanged one leaves the marker untouched, so a marker that fits both
        // ways keeps its last side.
        overlays.forEachIndexed { index, mapMarker ->
            val item = (mapMarker.second as? NavigationTarget) ?: return@forEachIndexed

            val markerIcon = markerIcons[index] ?: return@forEachIndexed
            val direction = resolveDirection(markerIcon, mapMarker.getPosition()) ?: return@forEachIndexed

            if (direction == item.getDirection()) return@forEachIndexed

            item.setDirection(direction)

            val (icon, anchorX, anchorY) = getIconInfo(markerIcon, direction)
            mapMarker.setIcon(icon)
            mapMarker.setAnchor(anchorX, anchorY)
        }
    }

    /**
     * After this, updateMarkers returns at once until markers are added again.
     */
    fun removeAll() {
        overlays.forEach { it.remove() }
        overlays.clear()
        markerIcons.clear()
    }

    override fun onCameraIdle() {
        updateMarkers()
    }
}
