/*
 * Declares the commands a presenter sends to the auto-inspection screen and how Moxy's view state
 * keeps each one when a view re-attaches. Skip-strategy calls reach only a view that is attached
 * at that moment and are never replayed. AddToEndSingle calls keep only their latest invocation
 * for replay, and close runs once. Methods that share a tag replace one another, so for each of
 * the four tags only the most recent call survives, and a show and its matching hide are never
 * both replayed.
 */
package unnamed

import java.io.File
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface AutoInspectionView2 : MvpView {
    /**
     * These are not stored, so a view attached later never receives the selfie mode, photo, error
     * or empty state sent before it attached.
     */
    @StateStrategyType(SkipStrategy::class) fun setSelfieMode(isSelfie: Boolean)
    @AddToEndSingle fun showUploadProgress(progress: Int)
    @StateStrategyType(SkipStrategy::class) fun showPhotoFile(file: File)
    @StateStrategyType(SkipStrategy::class) fun showError(error: ErrorCodes.ErrorInfo)
    @StateStrategyType(SkipStrategy::class) fun showEmptyState()
    @AddToEndSingle fun showItems(data: List<PhotoSlot>)
    @OneExecution fun close()

    // loading
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_loading_progress") fun showLoading()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_loading_progress") fun hideLoading()
    // send progress
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_sending_progress") fun showSendingProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_sending_progress") fun hideSendingProgress()
    // dialogs
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box") fun showDialog()
    /**
     * All five message-box commands share one tag, so showWarning followed by hideNotice leaves
     * only hideNotice to replay.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box") fun clearDialog()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box") fun showWarning()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box") fun showNotice()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box") fun hideNotice()
    // content
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_content") fun showContent()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_content") fun hideContent()

}
