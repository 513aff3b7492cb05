/*
 * Holds the form for a freight order placed for tomorrow (place, address title, radius, count and
 * one option flag), loads any saved order and saves or clears it through RequestSender. Replies
 * arrive through TransactionCallbacks, which the presenter registers for on first attach and
 * unregisters on destroy; onError and onResponse treat the save type apart and everything else as
 * the load path. The fields mirror what the view shows, and the setters push to the view only when
 * a value changes. The address title is cached locally under a "lat,lon" key so a later load can
 * show the title again instead of bare coordinates.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import moxy.InjectViewState
import moxy.MvpPresenter

import unnamed.AppDatabase
import unnamed.AppDatabase.TemporaryDao.TemporaryCategory.LAST_RESERVATION_ADDRESS
import unnamed.RadiusSteps
import unnamed.NumberFormatter
import unnamed.BaseResponse
import unnamed.RequestType
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.GeoPoint
import unnamed.SelectionSettingsView
import unnamed.LoaderInfo
import unnamed.ErrorResponse
import unnamed.PultSettings
import unnamed.TomorrowOrderSavedResponse
import unnamed.ErrorCodes
import unnamed.DriverHome
import unnamed.TransactionCallbacks

@InjectViewState
class APSettGruzTomorrowPresenter : MvpPresenter<SelectionSettingsView>(), TransactionCallbacks.TransactionCallback {
    /**
     * Set after any load reply, including an error reply, and never reset here; refreshState
     * leaves it as is.
     */
    private var resultReceived = false
    private var address: String? = null
    private var place: GeoPoint? = null
    private var count = 0
    private var optionChecked = false
    private var loading = false
    /**
     * Read once when the presenter is built, so the booking range is not checked again while the
     * presenter lives.
     */
    private val tomorrowEnabled = PultSettings.BookingRanges.isInBookingRange()
    private var radiusMeters = RadiusSteps.getMinRadiusMeters()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Both request types must be registered before any request is sent, or the replies never
        // reach onResponse or onError.
        TransactionCallbacks.register(this, RequestType.GRUZ_SET_ORDER_ON_TOMORROW, RequestType.GRUZ_GET_ORDER_ON_TOMORROW)
        if (!tomorrowEnabled) {
            viewState.showMessage()
        }
    }

    /**
     * Prefers the address title, falls back to bare coordinates, and otherwise clears the
     * selection.
     */
    internal fun updateView() {
        if (!address.isNullOrEmpty()) {
            viewState.setSelectedAddress(address!!)
        } else if (place != null) {
            viewState.setSelectedLocation(place!!)
        } else {
            viewState.clearSelectedAddress()
        }
        viewState.setRadius(radiusMeters)
        viewState.setChecked(optionChecked)
        viewState.setCount(count)
    }

    private fun clearState() {
        radiusMeters = RadiusSteps.getMinRadiusMeters()
        place = null
        address = null
        optionChecked = false
        count = 0
    }

    /**
     * Resets only the form fields; the loading and resultReceived flags stay as they are.
     */
    internal fun refreshState() {
        clearState()
        updateView()
    }

    /**
     * A null argument clears both place and address and then clears the view.
     */
    internal fun setPlace(place: DriverHome?) {
        this.place = place?.location
        address = place?.title
        if (place != null) {
            val sp = place.location
            // A place with no title is shown by coordinates and leaves the address cache
            // untouched.
            if (address.isNullOrEmpty()) {
                viewState.setSelectedLocation(sp)
            } else {
                viewState.setSelectedAddress(address!!)
                // Only the most recently chosen address is remembered
                AppDatabase.TemporaryDao.clearTemporary(LAST_RESERVATION_ADDRESS)
                // The key is the two coordinates formatted by NumberFormatter and joined by a
                // comma, for example "lat,lon"; onResponse builds the same key to look the title
                // up, so both formats must match.
                AppDatabase.TemporaryDao.putTemporary(
                        LAST_RESERVATION_ADDRESS,
                        NumberFormatter.formatCoordinate(sp.latitude) + "," + NumberFormatter.formatCoordinate(sp.longitude),
                        address!!
                )
            }
        } else {
            viewState.clearSelectedAddress()
        }
    }

    internal fun setCount(count: Int) {
        if (this.count != count) {
            this.count = count
            viewState.setCount(count)
        }
    }

    internal fun setOptionChecked(checked: Boolean) {
        if (this.optionChecked != checked) {
            this.optionChecked = checked
            viewState.setChecked(checked)
        }
    }

    internal fun setRadiusMeters(radiusMeters: Int) {
        if (this.radiusMeters != radiusMeters) {
            this.radiusMeters = radiusMeters
            viewState.setRadius(this.radiusMeters)
        }
    }

    /**
     * Loads only inside the booking range and only until the first reply; requestOrderAgain skips
     * both checks, but requestOrder still drops the call while a load is running.
     */
    internal fun requestOrderIfReady() {
        if (tomorrowEnabled && !resultReceived) {
            requestOrder()
        }
    }

    internal fun requestOrderAgain() {
        requestOrder()
    }

    /**
     * With no place it sends a clear request behind the saving dialog; otherwise it hands the
     * current form to the view.
     */
    internal fun showPlaceOnMap() {
        if (place == null) {
            viewState.showSavingProgress()
            RequestSender.send(PultRequests.GruzTomorrowApi.clearOrderOnTomorrow())
        } else {
            viewState.showSearchArea(radiusMeters, optionChecked, count, address, place)
        }
    }

    /**
     * With no place it opens the tomorrow screen instead of saving.
     */
    internal fun searchNearby() {
        if (place == null) {
            viewState.openTomorrowScreen()
        } else {
            viewState.showSavingProgress()
            RequestSender.send(PultRequests.GruzTomorrowApi.setOrderOnTomorrow(radiusMeters, optionChecked, count, place!!.latitude, place!!.longitude))
        }
    }

    /**
     * A failed save only closes the dialog; any other failure clears loading so a later
     * requestOrder can send again.
     */
    override fun onError(type: RequestType) {
        if (type == RequestType.GRUZ_SET_ORDER_ON_TOMORROW) {
            viewState.hideSavingProgress()
        } else {
            loading = false
            viewState.hideContent()
            viewState.hideProgress()
            viewState.clearMessage()
        }
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        // Runs for every reply type, so the load path also closes any saving dialog.
        viewState.hideSavingProgress()
        // For a save, only TomorrowOrderSavedResponse counts as success. Any other response is shown
        // as its error, or as the default error.
        if (type == RequestType.GRUZ_SET_ORDER_ON_TOMORROW) {
            when (response) {
                is TomorrowOrderSavedResponse -> viewState.onBackPressedAction()
                else -> viewState.showError((response as? ErrorResponse)?.error ?: ErrorCodes.ErrorInfo.defaultError())
            }
        } else {
            loading = false
            resultReceived = true

            viewState.hideProgress()
            viewState.hideMessage()
            viewState.showContent()

            // A LoaderInfo without a location falls through to the error branch, and only an
            // ErrorResponse that carries an error shows anything there.
            if (response is LoaderInfo && response.location != null) {
                place = response.location
                radiusMeters = response.radius
                count = response.loadersCount
                optionChecked = response.isDriverLoader
                viewState.setRadius(radiusMeters)
                viewState.setCount(count)
                viewState.setChecked(optionChecked)

                // If no cached title matches these coordinates, the address stays empty and the
                // coordinates are shown instead.
                address = AppDatabase.TemporaryDao.getTemporaryValue(LAST_RESERVATION_ADDRESS, NumberFormatter.formatCoordinate(response.location!!.latitude) + "," + NumberFormatter.formatCoordinate(response.location!!.longitude))

                if (address.isNullOrEmpty()) {
                    viewState.setSelectedLocation(response.location!!)
                } else {
                    viewState.setSelectedAddress(address!!)
                }
            } else {
                if (response is ErrorResponse && response.error != null) {
                    viewState.showError(response.error!!)
                }
            }
        }
    }

    override fun onDestroy() {
        TransactionCallbacks.unregister(this)
    }

    /**
     * The loading flag stops a second load while one is in flight; it is cleared in onError or on
     * the load path of onResponse.
     */
    private fun requestOrder() {
        if (loading) {
            return
        }
        loading = true
        viewState.hideContent()
        viewState.showProgress()
        viewState.hideMessage()
        RequestSender.send(PultRequests.GruzTomorrowApi.getOrderOnTomorrow())
    }
}
