package unnamed

import java.io.File
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/**
 * The order documents screen (OrderDocumentsActivity): the document slots, their camera and
 * gallery pickers, and the upload. Dialogs and pickers are not replayed to a view that attaches.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface OrderDocumentsView : MvpView {
    @AddToEndSingle
    fun setData(documents: List<PhotoSlot>)

    /** No document is asked for. */
    @AddToEndSingle
    fun showMessageBox()

    @Skip
    fun showError(error: ErrorCodes.ErrorInfo)

    @Skip
    fun closeWithError(error: ErrorCodes.ErrorInfo)

    @Skip
    fun openFotoapparat()

    @Skip
    fun openStandardCamera(file: File)

    @Skip
    fun openGallery()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrderDocumentsView_sending")
    fun showSendingProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrderDocumentsView_sending")
    fun hideSendingProgress()

    @Skip
    fun showDocsSentDialog()

    @Skip
    fun showErrorWhileSending()

    @Skip
    fun showCannotSendedDialog()
}
