package unnamed

import java.io.File
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution
import moxy.viewstate.strategy.alias.Skip

/**
 * The auto inspection (photo validator) screen, AutoInspectionActivity, as AutoInspectionPresenter
 * drives it: the server's state in the message box, the photo slots, the camera and the upload.
 */
interface AutoInspectionView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_loading_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_loading_progress")
    fun hideProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_content")
    fun showPhotoList()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_content")
    fun hidePhotoList()

    @AddToEndSingle
    fun setPhotos(photos: List<PhotoSlot>)

    /** The photos were sent: the server checks them. */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box")
    fun showWaiting()

    /** The inspection is passed: the driver may work. */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box")
    fun showAllowed()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box")
    fun showBlocked()

    /** The state could not be loaded; the message box offers a retry. */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box")
    fun showRetry()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_message_box")
    fun hideRetry()

    /** The in-app camera, front-facing for a selfie (request 110). */
    @Skip
    fun openCamera(isSelfie: Boolean)

    /** The system camera writes into the file (request 111). */
    @Skip
    fun takePhotoToFile(file: File)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_sending_progress")
    fun showSending()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "AutoInspectionView_sending_progress")
    fun hideSending()

    @AddToEndSingle
    fun setSendProgress(progress: Int)

    /** The upload failed; the driver may send again. */
    @Skip
    fun showSendError()

    @Skip
    fun showError(error: ErrorCodes.ErrorInfo)

    @OneExecution
    fun close()
}
