/*
 * Drives a taxi reservation settings screen. It loads any existing booking from the server and
 * lets the user edit the date, time, search radius, time accuracy, pickup point and a notification
 * window, then sends the result back. Editing methods change presenter fields and push the new
 * values to the Moxy view state, and refreshView repaints everything at once. Requests go out
 * through RequestSender, and the replies come back through onResponse and onError. Submitting does
 * nothing until a load reply has arrived as a JsonResponse, because only that reply sets
 * bookingFound.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import java.util.Calendar

import moxy.InjectViewState
import moxy.MvpPresenter

import ru.seltetia.android.pult.ui.screens.ap_settings.taxi.APSettTaxiReservationFragment.NotifyTarget

import unnamed.AppDatabase.TemporaryDao
import unnamed.AppDatabase.TemporaryDao.TemporaryCategory.LAST_RESERVATION_ADDRESS
import unnamed.BaseResponse
import unnamed.BookingAppliedResponse
import unnamed.DateFormats
import unnamed.ErrorCodes
import unnamed.GeoPoint
import unnamed.JsonResponse
import unnamed.NumberFormatter
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.StatusResult
import unnamed.TimeOfDay
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager
import unnamed.DriverHome

/**
 * Keeps all form state in fields. The view receives it only through viewState commands.
 */
@InjectViewState
class APSettTaxiReservationPresenter : MvpPresenter<APSettTaxiReservationView>(), TransactionCallbacks.TransactionCallback {
    // Ограничения
    // минимальная дата бронирования
    private var minDate: Calendar = Calendar.getInstance()
    // максимальная дата бронирования
    private var maxDate: Calendar = Calendar.getInstance()
    // Настройки
    // выбранная дата бронирования
    private var selectedDateTime: Calendar = Calendar.getInstance()
    // выбранный радиус поиска
    private var radiusMeters = 500
    // точность по времени, в минутах
    private var accuracyMinutes = 10
    // Выбранный адрес
    private var selectedLocation: GeoPoint? = null
    // Выбранный адрес строкой
    private var address: String? = null
    // Настройка уведомлений
    private var notificationsEnabled = false
    // время от
    private var notifyFrom = TimeOfDay(200)
    // время до
    private var notifyTo = TimeOfDay(600)

    // Имеющаяся бронь
    private var bookingFound = false
    /**
     * Stops sendBookingRequest from starting a second load. It is cleared only in the non-set
     * branches of onResponse and onError.
     */
    private var requestInProgress = false

    // Доступность брони
    private val reservationsEnabled = PultSettings.BookingRanges.isInBookingRange()

    /**
     * The limits are fixed when the presenter is built: the earliest booking is two hours from now
     * and the latest is seven days from now. They are not recomputed later.
     */
    init {
        minDate.add(Calendar.HOUR_OF_DAY, 2)
        maxDate.add(Calendar.DAY_OF_MONTH, 7)

        // Must run after the limits are set, because resetFields copies minDate into
        // selectedDateTime.
        resetFields()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Subscribes to replies for both booking request types, so onResponse and onError receive
        // them. onDestroy removes the subscription.
        TransactionCallbacks.register(this, RequestType.SET_BOOK_APPLICATION, RequestType.GET_BOOK_APPLICATION)

        // reservationsEnabled is evaluated once, at construction.
        if (!reservationsEnabled) {
            viewState.showFeatureUnavailable()
        }
    }

    override fun onDestroy() {
        TransactionCallbacks.unregister(this)
    }

    fun sendBookingIfNeeded() {
        // Loads only while the feature is available and no booking has been loaded yet, so calls
        // after a successful load do nothing.
        if (reservationsEnabled && !bookingFound) {
            sendBookingRequest()
        }
    }

    fun sendBookingRequest() {
        // Ignores calls while a load is pending.
        if (requestInProgress) return

        requestInProgress = true

        // The content stays hidden until a JsonResponse arrives and onResponse shows it again.
        viewState.hideContent()
        viewState.hideMessageBox()
        viewState.showProgress()
        RequestSender.send(PultRequests.BookingApi.getBookApplication())
    }

    fun submitBooking() {
        submitReservation(false)
    }

    fun submitWithConfirmation() {
        submitReservation(true)
    }

    fun submitReservation(confirmed: Boolean) {
        // Submitting before a load reply has been parsed is silently ignored.
        if (!bookingFound) {
            return
        }

        // Проверка, что может быть только одна бронь
        if (confirmed && WorkStatusManager.OrdersCounter.bookedOrders > 0) {
            viewState.showConfirmDialog()
            return
        }

        // Удаление брони
        if (selectedLocation == null) {
            RequestSender.send(PultRequests.BookingApi.clearBookApplication())
            return
        }

        // Дата не в диапазоне
        if (!(minDate.timeInMillis <= selectedDateTime.timeInMillis && selectedDateTime.timeInMillis <= maxDate.timeInMillis)) {
            val minDateText = DateFormats.dateTimeFormat.format(minDate.time)
            val maxDateText = DateFormats.dateTimeFormat.format(maxDate.time)
            viewState.showDateRangeError(minDateText, maxDateText)
            return
        }

        viewState.showProgressDialog()
        // The notification bounds are sent as null while notifications are off. The stored window
        // values are kept for when they are turned back on.
        RequestSender.send(PultRequests.BookingApi.setBookApplication(
                selectedDateTime, accuracyMinutes,
                radiusMeters,
                if (notificationsEnabled) notifyFrom else null,
                if (notificationsEnabled) notifyTo else null,
                selectedLocation?.latitude ?: 0.0,
                selectedLocation?.longitude ?: 0.0))
    }

    /**
     * Обновление отображения условно заданными полями
     */
    fun refreshView() {
        // Cached address text takes priority over raw coordinates, and raw coordinates take
        // priority over clearing. The address field is filled only by onResponse; onPlaceSelected
        // shows a title without storing it here.
        if (!address.isNullOrEmpty()) {
            viewState.showAddress(address!!)
        } else if (selectedLocation != null) {
            viewState.showSelectedLocation(selectedLocation!!)
        } else {
            viewState.clearSelectedAddress()
        }
        updateDateLabel()
        viewState.showDate(DateFormats.shortTimeFormat.format(selectedDateTime.time))
        // Maps the radius to a zero-based slider position in 500 m steps: 500 gives 0 and 2000
        // gives 3.
        viewState.setRadiusPosition(radiusMeters / 500 - 1)
        // Uses the same mapping in 10-minute steps: 10 gives 0 and 60 gives 5.
        viewState.setAccuracyPosition(accuracyMinutes / 10 - 1)
        viewState.setNotificationsChecked(notificationsEnabled)
        viewState.showNotifyFromTime(notifyFrom.formatTime())
        viewState.showNotifyToTime(notifyTo.formatTime())
    }

    /**
     * Сброс полей к значениям по умолчанию и обновление отображения
     */
    fun resetToDefaults() {
        resetFields()
        refreshView()
    }

    /**
     * Does not touch the view or bookingFound, so a reset form can still be submitted.
     */
    fun resetFields() {
        selectedLocation = null
        address = null
        // Copies the millisecond value rather than the Calendar instance, so later edits of
        // selectedDateTime do not move minDate.
        selectedDateTime.timeInMillis = minDate.timeInMillis
        radiusMeters = 500
        accuracyMinutes = 10
        notificationsEnabled = false
        notifyFrom.setTimeFromMinutes(200)
        notifyTo.setTimeFromMinutes(600)
    }

    fun showDatePicker() {
        // Calendar months are zero-based. setDate expects the same numbering that is handed out
        // here.
        viewState.showDatePicker(selectedDateTime.get(Calendar.YEAR),
                selectedDateTime.get(Calendar.MONTH),
                selectedDateTime.get(Calendar.DAY_OF_MONTH))
    }

    fun updateDateLabel() {
        viewState.showDateHeader(DateFormats.dateFormat.format(selectedDateTime.time))
    }

    fun setDate(year: Int, month: Int, day: Int) {
        // Only the date fields change. The hour and minute chosen earlier are kept.
        selectedDateTime.set(Calendar.YEAR, year)
        selectedDateTime.set(Calendar.MONTH, month)
        selectedDateTime.set(Calendar.DAY_OF_MONTH, day)
        updateDateLabel()
    }

    fun setRadius(meters: Int) {
        radiusMeters = meters
        viewState.setRadiusPosition(radiusMeters / 500 - 1)
    }

    fun setAccuracy(minutes: Int) {
        accuracyMinutes = minutes
        viewState.setAccuracyPosition(accuracyMinutes / 10 - 1)
    }

    /**
     * A null place clears the selection. Otherwise its location is taken, and a titled place is
     * stored in the temporary cache under a "lat,lon" key built from formatted coordinates.
     * onResponse builds the same key to look the title up when the server returns the booking.
     */
    fun onPlaceSelected(place: DriverHome?) {
        if (place != null) {
            selectedLocation = place.location

            if (place.title.isEmpty()) {
                viewState.showSelectedLocation(selectedLocation!!)
            } else {
                viewState.showAddress(place.title)
                TemporaryDao.clearTemporary(LAST_RESERVATION_ADDRESS)
                TemporaryDao.putTemporary(LAST_RESERVATION_ADDRESS,
                        NumberFormatter.formatCoordinate(selectedLocation!!.latitude) + "," + NumberFormatter.formatCoordinate(selectedLocation!!.longitude),
                        place.title)
            }
        } else {
            selectedLocation = null
            viewState.clearSelectedAddress()
        }
    }

    fun showTimePicker(notifyTarget: NotifyTarget) {
        // BASE edits the booking time itself. The other two targets edit the bounds of the
        // notification window.
        when (notifyTarget) {
            NotifyTarget.BASE -> viewState.showTimePicker(notifyTarget, selectedDateTime.get(Calendar.HOUR_OF_DAY), selectedDateTime.get(Calendar.MINUTE))
            NotifyTarget.NOT_NOTIFY_FROM -> viewState.showTimePicker(notifyTarget, notifyFrom.hours, notifyFrom.minutes)
            NotifyTarget.NOT_NOTIFY_TO -> viewState.showTimePicker(notifyTarget, notifyTo.hours, notifyTo.minutes)
        }
    }

    fun setTime(what: NotifyTarget, hour: Int, minutes: Int) {
        when (what) {
            NotifyTarget.BASE -> {
                // Only the hour and minute change. The date part stays as it was.
                selectedDateTime.set(Calendar.HOUR_OF_DAY, hour)
                selectedDateTime.set(Calendar.MINUTE, minutes)
                viewState.showDate(DateFormats.shortTimeFormat.format(selectedDateTime.time))
            }
            NotifyTarget.NOT_NOTIFY_FROM -> {
                notifyFrom.setTime(hour, minutes)
                viewState.showNotifyFromTime(notifyFrom.formatTime())
            }
            NotifyTarget.NOT_NOTIFY_TO -> {
                notifyTo.setTime(hour, minutes)
                viewState.showNotifyToTime(notifyTo.formatTime())
            }
        }
    }

    fun toggleNotifications() {
        notificationsEnabled = !notificationsEnabled
        viewState.setNotificationsChecked(notificationsEnabled)
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        // A set reply only closes the progress dialog and reports the outcome. Any other
        // registered type, here the load request, clears requestInProgress and fills the form.
        if (type == RequestType.SET_BOOK_APPLICATION) {
            viewState.hideProgressDialog()
            if (response is BookingAppliedResponse) {
                viewState.showSuccess()
            } else {
                viewState.showError(ErrorCodes.defaultError())
            }
        } else {
            requestInProgress = false

            viewState.hideProgress()
            if (response is JsonResponse) {
                // Marks the booking as loaded even if none of the fields below are present, which
                // makes submitReservation work.
                bookingFound = true

                val json = response.json
                // A date that fails to parse is ignored, and the previous selectedDateTime is
                // kept.
                if (json.has("b_date")) {
                    try {
                        selectedDateTime.timeInMillis = DateFormats.date.parseWithOffset(json.optString("b_date")).time
                    } catch (e: Exception) {
                    }

                }

                // Applied after b_date, so this time of day overrides the time carried by the
                // parsed date. A missing value (-1) or one that TimeOfDay reports as unset is
                // skipped.
                if (json.has("b_time")) {
                    val time = TimeOfDay(json.optInt("b_time", -1))
                    if (time.isSet()) {
                        selectedDateTime.set(Calendar.HOUR_OF_DAY, time.hours)
                        selectedDateTime.set(Calendar.MINUTE, time.minutes)
                    }
                }

                // An out-of-range value leaves the current accuracy in place, which keeps the
                // slider position between 0 and 5.
                if (json.has("b_acc")) {
                    val accuracy = json.optInt("b_acc", -1)
                    if (accuracy >= 10 && accuracy <= 60) {
                        accuracyMinutes = accuracy
                    }
                }

                // Same for the radius, which keeps the slider position between 0 and 3.
                if (json.has("b_rad")) {
                    val radius = json.optInt("b_rad", -1)
                    if (radius >= 500 && radius <= 2000) {
                        radiusMeters = radius
                    }
                }

                // Both bounds must be present and not -1. Otherwise notificationsEnabled keeps its
                // current value instead of being turned off.
                if (json.has("db_from") && json.has("db_to")) {
                    val from = json.optInt("db_from", -1)
                    val to = json.optInt("db_to", -1)
                    if (from != -1 && to != -1) {
                        notificationsEnabled = true
                        notifyFrom.setTimeFromMinutes(from)
                        notifyTo.setTimeFromMinutes(to)
                    }
                }

                // Reset so that a stale cached title is not shown when the reply has no
                // coordinates.
                address = null
                if (json.has("b_x") && json.has("b_y")) {
                    val lat = json.optDouble("b_x", -1.0)
                    val lon = json.optDouble("b_y", -1.0)
                    // Non-positive coordinates leave selectedLocation as it was, but the cache
                    // lookup below still runs with those values.
                    if (lat > 0 && lon > 0) {
                        selectedLocation = GeoPoint(lat, lon)
                    }

                    address = TemporaryDao.getTemporaryValue(LAST_RESERVATION_ADDRESS, NumberFormatter.formatCoordinate(lat) + "," + NumberFormatter.formatCoordinate(lon))
                }


                // Only a JsonResponse brings the form back. StatusResult and other replies leave
                // the content hidden.
                viewState.hideMessageBox()
                viewState.showContent()
                refreshView()
            } else if (response is StatusResult) {
                viewState.showNoAvailability()
            } else {
                viewState.showMessageBox()
            }
        }
    }

    /**
     * Mirrors onResponse. A failed set request keeps the form and shows a send error. A failed
     * load allows loading again and shows the message box.
     */
    override fun onError(type: RequestType) {
        if (type == RequestType.SET_BOOK_APPLICATION) {
            viewState.hideProgressDialog()
            viewState.showSendError()
        } else {
            requestInProgress = false

            viewState.hideProgress()
            viewState.showMessageBox()
        }
    }
}
