/*
 * Each view method wraps the matching call in a Command that carries a tag and a Moxy strategy,
 * then passes it to apply. Methods that share a tag, such as the five message-box states, let
 * AddToEndSingleTagStrategy keep only the latest of them for views that attach later. Camera,
 * error and send-error calls use SkipStrategy, so they reach only the views attached now. close is
 * kept until a view has received it.
 */
package unnamed

import java.io.File
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for AutoInspectionView (AutoInspectionPresenter): each call becomes a command that
 * reaches the attached views now and is kept, by its strategy, for views that attach later.
 */
class AutoInspectionPhotosViewState : MvpViewState<AutoInspectionView>(), AutoInspectionView {
    /**
     * LOADING is shared with hideProgress, so the later of the two replaces the earlier in the
     * kept queue. After showProgress and then hideProgress, only hideProgress is replayed.
     */
    override fun showProgress() = apply(Command(LOADING, AddToEndSingleTagStrategy::class.java) { it.showProgress() })

    override fun hideProgress() = apply(Command(LOADING, AddToEndSingleTagStrategy::class.java) { it.hideProgress() })

    override fun showPhotoList() = apply(Command(CONTENT, AddToEndSingleTagStrategy::class.java) { it.showPhotoList() })

    override fun hidePhotoList() = apply(Command(CONTENT, AddToEndSingleTagStrategy::class.java) { it.hidePhotoList() })

    override fun setPhotos(photos: List<PhotoSlot>) = apply(Command("setPhotos", AddToEndSingleStrategy::class.java) { it.setPhotos(photos) })

    override fun showWaiting() = apply(Command(MESSAGE_BOX, AddToEndSingleTagStrategy::class.java) { it.showWaiting() })

    override fun showAllowed() = apply(Command(MESSAGE_BOX, AddToEndSingleTagStrategy::class.java) { it.showAllowed() })

    override fun showBlocked() = apply(Command(MESSAGE_BOX, AddToEndSingleTagStrategy::class.java) { it.showBlocked() })

    override fun showRetry() = apply(Command(MESSAGE_BOX, AddToEndSingleTagStrategy::class.java) { it.showRetry() })

    override fun hideRetry() = apply(Command(MESSAGE_BOX, AddToEndSingleTagStrategy::class.java) { it.hideRetry() })

    override fun openCamera(isSelfie: Boolean) = apply(Command("openCamera", SkipStrategy::class.java) { it.openCamera(isSelfie) })

    override fun takePhotoToFile(file: File) = apply(Command("takePhotoToFile", SkipStrategy::class.java) { it.takePhotoToFile(file) })

    override fun showSending() = apply(Command(SENDING, AddToEndSingleTagStrategy::class.java) { it.showSending() })

    override fun hideSending() = apply(Command(SENDING, AddToEndSingleTagStrategy::class.java) { it.hideSending() })

    override fun setSendProgress(progress: Int) = apply(Command("setSendProgress", AddToEndSingleStrategy::class.java) { it.setSendProgress(progress) })

    override fun showSendError() = apply(Command("showSendError", SkipStrategy::class.java) { it.showSendError() })

    override fun showError(error: ErrorCodes.ErrorInfo) = apply(Command("showError", SkipStrategy::class.java) { it.showError(error) })

    override fun close() = apply(Command("close", OneExecutionStateStrategy::class.java) { it.close() })

    /**
     * beforeApply first lets the command's strategy update the kept queue, so the command is
     * recorded even when no view is attached, and in that case the method stops there. afterApply
     * then lets the strategy drop commands that should not outlive delivery.
     */
    private fun apply(command: ViewCommand<AutoInspectionView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    /**
     * A single command class serves every method: the lambda holds the call and the arguments
     * captured when the method was invoked.
     */
    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (AutoInspectionView) -> Unit) :
        ViewCommand<AutoInspectionView>(tag, strategy) {
        override fun apply(mvpView: AutoInspectionView) = call(mvpView)
    }

    private companion object {
        const val LOADING = "AutoInspectionView_loading_progress"
        const val CONTENT = "AutoInspectionView_content"
        const val MESSAGE_BOX = "AutoInspectionView_message_box"
        const val SENDING = "AutoInspectionView_sending_progress"
    }
}
