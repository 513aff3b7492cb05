/*
 * Moxy view contract for a manual address search: it shows text-label results, a chosen
 * DriverHome, progress and empty or no-result messages. Strategies decide what is replayed when a
 * view reattaches. Commands that share an AddToEndSingleTag tag keep only the latest call of their
 * group. AddToEndSingle keeps the latest call of each method. SkipStrategy commands such as
 * setHouse, clearSearch or showKeyboard reach only a view that is attached at that moment and are
 * never replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface FindAddressManuallyView : MvpView {
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_list_vis")
    fun showList()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_list_vis")
    fun hideList()

    @StateStrategyType(SkipStrategy::class)
    fun setHouse(house: String)

    @StateStrategyType(SkipStrategy::class)
    fun setStreet(street: String)

    @AddToEndSingle
    fun showPlaces(objects: List<TextLabel>)

    @AddToEndSingle
    fun showPlace(place: DriverHome?)

    @StateStrategyType(SkipStrategy::class)
    fun clearSearch()

    @StateStrategyType(SkipStrategy::class)
    fun resetSearch()

    @StateStrategyType(SkipStrategy::class)
    fun selectPlace(place: DriverHome?)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_empty_message")
    fun showEmptyState()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_empty_message")
    fun hideEmptyState()

    /**
     * showEmptyState, hideEmptyState and showNoResults share one tag, so only the last of the
     * three is replayed after reattach.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_empty_message")
    fun showNoResults()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FindAddressManuallyView_progress")
    fun hideProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showKeyboard()
}
