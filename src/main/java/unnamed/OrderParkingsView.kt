/*
 * Moxy view contract for the parkings screen. Commands that share a tag replace each other in the
 * view state, so each show/hide pair keeps only its latest call and replays it when a view
 * re-attaches. Skip-strategy commands reach only a view that is attached at that moment.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface OrderParkingsView : MvpView {

    /**
     * Kept and replayed on re-attach, so a recreated view closes again.
     */
    @AddToEndSingle
    fun close()


    @StateStrategyType(tag = STRATEGY_MESSAGE_BOX, value = AddToEndSingleTagStrategy::class)
    fun showMessage()

    @StateStrategyType(tag = STRATEGY_MESSAGE_BOX, value = AddToEndSingleTagStrategy::class)
    fun hideMessage()

    @StateStrategyType(tag = STRATEGY_PROGRESS, value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    @StateStrategyType(tag = STRATEGY_PROGRESS, value = AddToEndSingleTagStrategy::class)
    fun hideProgress()


    @StateStrategyType(tag = STRATEGY_CONTENT, value = AddToEndSingleTagStrategy::class)
    fun showContent()

    @StateStrategyType(tag = STRATEGY_CONTENT, value = AddToEndSingleTagStrategy::class)
    fun hideContent()

    /**
     * Only the latest list is kept, and a re-attached view rebuilds from it.
     */
    @AddToEndSingle
    fun showParkings(parkings: List<OrderParking>)

    @AddToEndSingle
    fun showParkingTypes(types: List<ParkingType>)


    @StateStrategyType(tag = STRATEGY_PARKINGS_LIST, value = AddToEndSingleTagStrategy::class)
    fun showParkingsList()

    @StateStrategyType(tag = STRATEGY_PARKINGS_LIST, value = AddToEndSingleTagStrategy::class)
    fun hideParkingsList()

    /**
     * Removals are not replayed, so a re-attached view shows the last showParkings list exactly as
     * it was sent.
     */
    @StateStrategyType(SkipStrategy::class)
    fun removeParking(parking: OrderParking)

    /**
     * Shares its tag with showNoParkingsMessage, so whichever of the two ran last is the one
     * restored.
     */
    @StateStrategyType(tag = STRATEGY_EMPTY_PARKINGS, value = AddToEndSingleTagStrategy::class)
    fun showEmptyParkings()


    @StateStrategyType(tag = STRATEGY_SAVING_PROGRESS, value = AddToEndSingleTagStrategy::class)
    fun showSavingProgress()

    @StateStrategyType(tag = STRATEGY_SAVING_PROGRESS, value = AddToEndSingleTagStrategy::class)
    fun hideSavingProgress()

    /**
     * Save outcomes are delivered once and are lost if no view is attached.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showSavedParking()

    @StateStrategyType(SkipStrategy::class)
    fun showSaveError()

    @StateStrategyType(tag = STRATEGY_EMPTY_PARKINGS, value = AddToEndSingleTagStrategy::class)
    fun showNoParkingsMessage()

    companion object {

        const val STRATEGY_PROGRESS = "OrderParkingsView_progress"
        const val STRATEGY_MESSAGE_BOX = "OrderParkingsView_message_box"
        const val STRATEGY_CONTENT = "OrderParkingsView_content"
        const val STRATEGY_PARKINGS_LIST = "OrderParkingsView_parkings_list"
        const val STRATEGY_EMPTY_PARKINGS = "OrderParkingsView_empty_parkings"
        const val STRATEGY_SAVING_PROGRESS = "OrderParkingsView_saving_progress"
    }
}
