/*
 * Declares the commands the chat screen's presenter sends to its Moxy view, and the view state
 * stores or drops each call by its strategy. Commands that use AddToEndSingleTagStrategy with the
 * same tag evict one another, so only the last show or hide of a pair is replayed to a newly
 * attached view. AddToEndSingle keeps just the latest call of that method.
 * OneExecutionStateStrategy runs a call once, waiting for a view if none is attached. Skip calls
 * reach only a view that is attached at that moment.
 */
package unnamed

import java.io.File
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/**
 * Moxy view of the chat screen, ChatActivity (ChatView is what the chat backends report to
 * ChatPresenter). Each command's strategy decides whether the call is replayed when a view attaches.
 */
interface ChatActivityView : MvpView {
    /**
     * Skipped, so a selection made while no view is attached is lost rather than delivered later.
     */
    @StateStrategyType(SkipStrategy::class) fun selectMessage(messageId: Long)
    /**
     * Runs once and is then dropped, so a recreated view gets messages only through the replayed
     * showMessages list.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun addMessage(message: ChatItem)
    @StateStrategyType(OneExecutionStateStrategy::class) fun addMessages(messages: List<ChatItem>)
    /**
     * Only the latest list and its scroll flag are replayed, which rebuilds the screen after
     * recreation.
     */
    @AddToEndSingle fun showMessages(messages: List<ChatItem>, scrollToBottom: Boolean)
    /**
     * Four commands share this tag, so whichever loading-error call came last is the one replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_loading_error") fun showLoadingError()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_loading_error") fun hideLoadingError()
    @StateStrategyType(SkipStrategy::class) fun showLocation(location: GeoPoint)
    @StateStrategyType(SkipStrategy::class) fun showAttachmentType(type: ChatService.SenderRole)
    /**
     * Show and hide share a tag, so after recreation the list ends in its last requested
     * visibility.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_list_visibility") fun showMessageList()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_list_visibility") fun hideMessageList()
    @StateStrategyType(SkipStrategy::class) fun showEvent(event: PhotoItem)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_input_text_visibility") fun showInputField()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_input_text_visibility") fun hideInputField()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_loading_progress") fun showLoadingProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_loading_progress") fun hideLoadingProgress()
    @AddToEndSingle fun setSupportedMimeTypes(types: Set<ChatService.ContentType>)
    @AddToEndSingle fun setSendEnabled(enable: Boolean)
    @StateStrategyType(OneExecutionStateStrategy::class) fun updateMessage(message: ChatItem)
    @Skip fun deleteMessage(id: Long)
    /**
     * Not saved, so a view created later does not learn the limit unless it is sent again.
     */
    @Skip fun setMaxFileSize(maxFileSizeMb: Long)
    /**
     * Shares the loading-error tag, so it replaces showLoadingError, hideLoadingError and
     * hideLoadingErrorDialog in the saved state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_loading_error") fun showLoadingErrorMessage()
    @StateStrategyType(SkipStrategy::class) fun scrollToBottom()
    @Skip fun attachFile(file: File)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_loading_error") fun hideLoadingErrorDialog()

    /**
     * These two share a tag, so a setTranslateLanguage call evicts showTranslateState from the
     * state and the reverse, and only one of them is replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_translate_state") fun showTranslateState()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_translate_state") fun setTranslateLanguage(lang: String)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_translate_model_downloading_progress") fun showTranslateModelProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_translate_model_downloading_progress") fun hideTranslateModelProgress()
    /**
     * Show and hide of the model download error share one tag: showTranslateModelDownloadFailed
     * shows it, showTranslateModelError takes it away (models ready).
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_translate_model_download_error") fun showTranslateModelDownloadFailed()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ChatView_translate_model_download_error") fun showTranslateModelError()

    @Skip fun resetChat()
    /**
     * The chat has no messages yet; a later showMessageList takes it away.
     */
    @AddToEndSingle fun showEmptyState()
}
