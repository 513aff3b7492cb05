/*
 * Collects three shift-opening options from the view (a checked flag, an availability flag and a
 * position) and sends them together in one GRUZ_SHIFT_OPEN request on submit. Each update method
 * stores its value and calls the view only when the value changed, so repeating the same value
 * does nothing. The presenter registers for GRUZ_SHIFT_OPEN on first attach and unregisters on
 * destroy. The reply arrives in onResponse, where an ErrorStatus closes the screen.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ApiError
import unnamed.BaseResponse
import unnamed.DriverStatusView
import unnamed.ErrorResponse
import unnamed.ErrorResponseException
import unnamed.ErrorStatus
import unnamed.PultRequests.ShiftSettingsApi
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback

@InjectViewState
class GruzOpenShiftPresenter : MvpPresenter<DriverStatusView>(), TransactionCallback {
    /**
     * The defaults false, false and 0 are what submit sends if the view never updates them.
     */
    private var isChecked: Boolean = false
    private var isAvailable: Boolean = false
    private var position: Int = 0

    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.hideProgress()
        // An ErrorResponseException shows its own message; any other type shows an ErrorResponse's
        // error, or a generic error.
        when (response) {
            is ErrorStatus -> viewState.close()
            is ErrorResponseException -> viewState.showMessage(response.errorMessage)
            else -> viewState.showError((response as? ErrorResponse)?.error ?: ApiError.genericError())
        }
    }

    fun submit() {
        viewState.showProgress()

        RequestSender.sendOnce(ShiftSettingsApi.openGruzShift(isChecked, isAvailable, position))
    }

    fun updateAvailable(available: Boolean) {
        if (isAvailable != available) {
            isAvailable = available
            viewState.setAvailable(available)
        }
    }

    fun updateChecked(checked: Boolean) {
        if (isChecked != checked) {
            isChecked = checked
            viewState.setChecked(checked)
        }
    }

    fun updatePosition(position: Int) {
        if (this.position != position) {
            this.position = position
            viewState.scrollToPosition(position)
        }
    }

    override fun onError(type: RequestType) {
        // Any failure of the request is reported as a failed shift opening, whatever its cause.
        viewState.hideProgress()
        viewState.showError(ApiError.shiftOpenFailed())
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        TransactionCallbacks.register(this, RequestType.GRUZ_SHIFT_OPEN)
    }

    /**
     * Pushes all three stored values to the view in one call, for example to restore a recreated
     * view.
     */
    fun showState() {
        viewState.showDriverState(isChecked, isAvailable, position)
    }
}
