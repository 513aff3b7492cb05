/*
 * Moxy view: AddToEndSingle replays only the latest loading-visibility and button-enabled calls.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface PoolAuctionOrdersView: MvpView {
    @AddToEndSingle
    fun setLoadingVisible(flag: Boolean)

    @AddToEndSingle
    fun setButtonEnabled(flag: Boolean)
}
