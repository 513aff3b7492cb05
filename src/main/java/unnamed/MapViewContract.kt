/*
 * Declares the commands a Moxy presenter sends to the map screen, each with a strategy that
 * decides what the view state replays to a reattached view. The interface default keeps only the
 * latest call of each method. Tagged methods share one slot with every method of the same tag, so
 * a show and its matching hide replace each other. SkipStrategy calls are never stored and reach
 * only a view that is attached at that moment.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

@StateStrategyType(AddToEndSingleStrategy::class)
interface MapViewContract : MvpView {
    @StateStrategyType(SkipStrategy::class)
    fun updateMapState()

    @StateStrategyType(tag = "MapView_layers_btn", value = AddToEndSingleTagStrategy::class)
    fun showLayersButton()

    @StateStrategyType(tag = "MapView_layers_btn", value = AddToEndSingleTagStrategy::class)
    fun hideLayersButton()

    /**
     * Shares the layers tag with showLayer, so hiding drops any stored showLayer command from
     * replay.
     */
    @StateStrategyType(tag = "MapView_layers", value = AddToEndSingleTagStrategy::class)
    fun hideLayers()

    /**
     * Only the latest marker move is replayed; moveAnyway defaults to false.
     */
    @AddToEndSingle
    fun moveCarMarker(curLoc: GeoPoint, prevLoc: GeoPoint?, duration: Long, moveAnyway: Boolean = false)

    @StateStrategyType(tag = "MapView_order_statuses", value = AddToEndSingleTagStrategy::class)
    fun showOrderStatuses()

    @StateStrategyType(tag = "MapView_order_statuses", value = AddToEndSingleTagStrategy::class)
    fun hideOrderStatuses()

    @StateStrategyType(tag = "MapView_layers", value = AddToEndSingleTagStrategy::class)
    fun showLayer(layer: MapLayer)

    @StateStrategyType(tag = "MapView_address_markers", value = AddToEndSingleTagStrategy::class)
    fun clearAddressMarkers()

    @StateStrategyType(tag = "MapView_address_markers", value = AddToEndSingleTagStrategy::class)
    fun showAddressMarkers(addresses: List<Address>)

    @StateStrategyType(tag = "MapView_drivers_queue", value = AddToEndSingleTagStrategy::class)
    fun showDriversQueue()

    @StateStrategyType(tag = "MapView_drivers_queue", value = AddToEndSingleTagStrategy::class)
    fun hideDriversQueue()

    @StateStrategyType(tag = "MapView_motivation_view", value = AddToEndSingleTagStrategy::class)
    fun hideMotivationView()

    @StateStrategyType(tag = "MapView_motivation_view", value = AddToEndSingleTagStrategy::class)
    fun showMotivationView()

    /**
     * Uses the motivation view tag, so this call and showWorkingAddresses replace, and are
     * replaced by, showMotivationView and hideMotivationView.
     */
    @StateStrategyType(tag = "MapView_motivation_view", value = AddToEndSingleTagStrategy::class)
    fun hideWorkingAddresses()

    @StateStrategyType(tag = "MapView_motivation_blocked_error", value = AddToEndSingleTagStrategy::class)
    fun showMotivationBlockedError()

    @StateStrategyType(tag = "MapView_motivation_blocked_error", value = AddToEndSingleTagStrategy::class)
    fun hideMotivationBlockedError()

    @StateStrategyType(tag = "MapView_motivation_view", value = AddToEndSingleTagStrategy::class)
    fun showWorkingAddresses(working: List<Plan>)

    @AddToEndSingle
    fun setInteractive(flag: Boolean)

    @StateStrategyType(tag = "MapView_zooming_enable", value = AddToEndSingleTagStrategy::class)
    fun enableZooming()

    @StateStrategyType(tag = "MapView_zooming_enable", value = AddToEndSingleTagStrategy::class)
    fun disableZooming()

    @AddToEndSingle
    fun moveToLocation(loc: GeoPoint, zoom: Float)

    /**
     * Any number of points may be passed and each may be null; only the latest zoom is replayed.
     */
    @AddToEndSingle
    fun zoomOn(type: MapZoomHelper.ZoomType, vararg points: GeoPoint?)

    @AddToEndSingle
    fun setTrafficEnabled(enabled: Boolean)

    /**
     * Like updateMapState, this is dropped when no view is attached.
     */
    @StateStrategyType(SkipStrategy::class)
    fun setMapType(type: MapZoomHelper.ZoomType)
}
