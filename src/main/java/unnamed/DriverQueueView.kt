/*
 * Defines what a presenter can tell the driver queue screen through Moxy's view state. The queue,
 * filter and positions are kept as their latest call and replayed to a reattached view, while
 * single driver updates are not.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface DriverQueueView : MvpView {
    @AddToEndSingle
    fun showQueue(queue: List<AutoDriverInfo>, allow_autoscroll: Boolean, scroll_position: Int)

    @AddToEndSingle
    fun showFilter(filter: OptionState)

    @AddToEndSingle
    fun showPositions(positions: MapPositions.PositionsData)

    @StateStrategyType(SkipStrategy::class)
    fun updateDriverQueue(driver_queue: AutoDriverInfo, filter: OptionState)

    @AddToEndSingle
    fun close()
}
