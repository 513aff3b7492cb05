/*
 * Declares the commands of the heat map screen. SkipStrategy covers the URL, errors and closing,
 * which run once and are not replayed. The tagged commands let a reattached view receive only the
 * latest progress state and message box state. showHeatMaps keeps only its last list.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface HeatMapsView : MvpView {
    @StateStrategyType(SkipStrategy::class)
    fun showUrl(url: String)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun close()

    /**
     * Show, hide and clear share one tag, so only the most recent of the three is replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "HeatMapsView_message_box")
    fun showMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "HeatMapsView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "HeatMapsView_progress")
    fun hideProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "HeatMapsView_message_box")
    fun hideMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "HeatMapsView_message_box")
    fun clearMessageBox()

    @AddToEndSingle
    fun showHeatMaps(maps: List<HeatMapItem>)
}
