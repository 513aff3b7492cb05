/*
 * Loads the driver's profile and shows it, or shows a message box on failure. onFirstViewAttach
 * registers for driver-info, car-selection and second-phone responses, then sends a driver-info
 * request that may use the cache. A car-selection response, or a StatusEvent for the phone
 * request, starts a fresh uncached request 1500 ms later. Every response or error hides the
 * loading indicator, and only a DriverInfo payload shows the content.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.DriverInfo
import unnamed.ErrorResponse
import unnamed.ErrorCodes
import unnamed.DriverProfileView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.StatusEvent
import unnamed.TransactionCallbacks

@InjectViewState
class DriverProfilePresenter : MvpPresenter<DriverProfileView>(), TransactionCallbacks.TransactionCallback {

    private var info: DriverInfo? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(this, RequestType.DRIVER_INFO, RequestType.ON_NEW_CAR_SELECTED,
                RequestType.SET_DRIVER_PHONE2)
        loadDriverInfo(false, true)
    }

    /**
     * needWait delays the send by 1500 ms on the main looper. useCache is passed on as allowCache,
     * so false asks for new data.
     */
    fun loadDriverInfo(needWait: Boolean = false, useCache: Boolean = true) {
        viewState.hideMessageBox()
        viewState.showLoading()
        if (needWait) {
            Handler(Looper.getMainLooper()).postDelayed({ RequestSender.send(PultRequests.driverInfo(), allowCache = useCache) }, 1500)
        } else {
            RequestSender.send(PultRequests.driverInfo(), allowCache = useCache)
        }
    }

    override fun onResponse(subject: RequestType, response: BaseResponse) {
        viewState.hideLoading()
        when (subject) {
            RequestType.ON_NEW_CAR_SELECTED -> loadDriverInfo(true, false)
            RequestType.SET_DRIVER_PHONE2 -> if (response is StatusEvent) {
                loadDriverInfo(true, false)
            }
            else -> {
                if (response is DriverInfo) {
                    this.info = response
                    viewState.showContent()
                    viewState.showDriverInfo(info!!)
                } else {
                    if (response is ErrorResponse) {
                        val apiError = response.error
                        if (apiError != null) {
                            viewState.showError(apiError)
                        }
                    }
                    viewState.showMessageBox()
                }
            }
        }
    }

    override fun onError(subject: RequestType) {
        viewState.showError(ErrorCodes.connectionError())
        viewState.hideLoading()
        viewState.showMessageBox()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }
}
