/*
 * Declares the commands a Moxy presenter sends to this view: points, bounds, a highlighted
 * position, apRating settings, errors, closing and status updates. Most commands use
 * AddToEndSingle, so only the latest call of each is kept and replayed when a view reattaches.
 */
package unnamed

import java.util.ArrayList

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface GeozoneView: MvpView {
    @AddToEndSingle
    fun showPoints(points: ArrayList<GeoPoint>)

    @AddToEndSingle
    fun showBounds(bound: MutableList<GeoPoint>)

    @AddToEndSingle
    fun clearBounds()

    @AddToEndSingle
    fun highlightPosition(pos: Int)

    @AddToEndSingle
    fun updatePoints(points: ArrayList<GeoPoint>)

    @AddToEndSingle
    fun showApRatingSettings(apRating: Int, enabled: Boolean)

    /**
     * SkipStrategy means only a currently attached view gets the error, and it is never replayed.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun showError(error: ErrorInfo)

    @AddToEndSingle
    fun close()

    /**
     * Show and hide share a tag, so each replaces the other and a reattached view replays only the
     * latest.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "GeozoneView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "GeozoneView_progress")
    fun hideProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "GeozoneView_fullscreen_progress")
    fun showFullscreenProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "GeozoneView_fullscreen_progress")
    fun hideFullscreenProgress()

    @StateStrategyType(value = SkipStrategy::class)
    fun updateStatus()
}
