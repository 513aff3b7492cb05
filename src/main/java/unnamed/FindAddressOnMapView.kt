/*
 * Defines the Moxy view commands for picking an address on a map, with a replay strategy on each
 * command for when the view is recreated.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface FindAddressOnMapView : MvpView {

    /**
     * The skip strategy keeps no state, so a location reaches only a view that is attached when it
     * is sent.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showLocation(loc: GeoPoint)

    @AddToEndSingle
    fun showPlaceOnMap(place: DriverHome?)

    @AddToEndSingle
    fun showSearchResult(place: DriverHome?)

    /**
     * Both progress commands share one tag, so the view state keeps only whichever of show or hide
     * was called last.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressOnMapView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressOnMapView_progress")
    fun hideProgress()
}
