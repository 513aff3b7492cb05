/*
 * Declares the Moxy view contract for a drovers queue screen, whose view state replays commands to
 * views that attach later.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * By default each command keeps only its latest call, so showDrovers and showQueueTime replay
 * their newest arguments.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface DroversQueueView : MvpView {
    @AddToEndSingle
    fun showDrovers(name: String, positions: MapPositions.PositionsData)

    @AddToEndSingle
    fun showQueueTime(sec: Long)

    /**
     * Each show and hide pair shares one tag, so only the later call of the pair is kept, leaving
     * its part shown or hidden as last set.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "MapOverlayDroversQueueView_blocked_mess")
    fun showBlockedMessage()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "MapOverlayDroversQueueView_blocked_mess")
    fun hideBlockedMessage()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "MapOverlayDroversQueueView_blocked_timer")
    fun showBlockedTimer()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "MapOverlayDroversQueueView_blocked_timer")
    fun hideBlockedTimer()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "MapOverlayDroversQueueView_subdata")
    fun hideSubdata()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "MapOverlayDroversQueueView_subdata")
    fun showSubdata()
}
