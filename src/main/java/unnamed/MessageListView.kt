/*
 * Declares the commands for the message list screen; the interface default AddToEndSingleStrategy
 * is overridden per method. Tagged pairs for the toolbar, tabs and select mode keep only their
 * latest call for replay, the @AddToEndSingle methods keep the latest call of each method, and
 * showMessage and openMessage use SkipStrategy, reaching only an attached view and never replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

@StateStrategyType(AddToEndSingleStrategy::class)
interface MessageListView: MvpView {

    @StateStrategyType(tag = "MessagesView_toolbar", value = AddToEndSingleTagStrategy::class)
    fun showToolbar()

    @StateStrategyType(tag = "MessagesView_toolbar", value = AddToEndSingleTagStrategy::class)
    fun hideToolbar()

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: Message)

    @StateStrategyType(tag = "MessagesView_tabs", value = AddToEndSingleTagStrategy::class)
    fun showTabs()

    @StateStrategyType(tag = "MessagesView_select_mode", value = AddToEndSingleTagStrategy::class)
    fun enterSelectMode()

    @StateStrategyType(tag = "MessagesView_select_mode", value = AddToEndSingleTagStrategy::class)
    fun exitSelectMode()

    @StateStrategyType(tag = "MessagesView_tabs", value = AddToEndSingleTagStrategy::class)
    fun hideTabs()

    @AddToEndSingle
    fun updateCount(size: Int)

    @AddToEndSingle
    fun showEmptyState()

    /**
     * Replay restores only the last set passed, not a merge of earlier calls.
     */
    @AddToEndSingle
    fun selectMessages(ids: HashSet<Long>)

    @StateStrategyType(SkipStrategy::class)
    fun openMessage(id: Int)
}
