/*
 * View contract for a message list driven by a Moxy presenter.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface MessagesView : MvpView {
    /**
     * Only the latest addMessages call is kept for replay to a reattached view.
     */
    @AddToEndSingle
    fun addMessages(messages: List<MessageModel>)

    /**
     * Skip strategy: updates for single messages reach only a view that is attached at call time.
     */
    @StateStrategyType(SkipStrategy::class)
    fun updateMessageStatus(id: Long, status: MessageModel.MessageStatus)

    @StateStrategyType(SkipStrategy::class)
    fun removeMessage(id: Long)

    @AddToEndSingle
    fun clearMessages()

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: MessageModel)
}
