/*
 * Edits a geozone polygon on a map and switches the geozone mode, exchanging three request types
 * with the server through onResponse and onError. The points list is the shared state behind the
 * map. It is replaced from the server's current geozone or from the view, changed in place when a
 * marker is dragged, sent by sendArea and saved locally by saveGeozone. Mode changes are applied
 * before the server answers: selectMode stores the previous mode in pendingMode, and an error on
 * SET_GEOZONE_MODE restores it. On first attach, a rating below the limit with geozone settings
 * off shows settings instead of loading.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ApiError
import unnamed.AppDatabase.GeozoneDao
import unnamed.BaseResponse
import unnamed.DriverRatingSettings
import unnamed.ErrorResponse
import unnamed.GeoPoint
import unnamed.GeozoneMode
import unnamed.GeozoneMode.GeozoneStatus
import unnamed.GeozoneSettings
import unnamed.GeozoneView
import unnamed.IndexedItem
import unnamed.MapMarkerWrapper
import unnamed.PointsResult
import unnamed.PultRequests.GeozoneApi
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ResponseParser
import unnamed.Geozone
import unnamed.StatusWrapper
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback
import unnamed.WorkStatusManager.StatusChecks
import unnamed.logDebug

@InjectViewState
class GeozonePresenter : MvpPresenter<GeozoneView>(), TransactionCallback {
    private val TAG = "GeozonePresenter"
    private val points = ArrayList<GeoPoint>()

    /**
     * The handler's only job is to redraw the points; onDestroy removes any message still pending.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        viewState.showPoints(points)
        true
    })

    /**
     * Starts from the global GeozoneMode singleton; updateMode keeps the two in step.
     */
    private var currentMode = GeozoneMode.getInstance().mode
    /**
     * The mode to restore if a SET_GEOZONE_MODE request fails; selectMode sets it just before
     * switching.
     */
    private var pendingMode = GeozoneStatus.FINISH_INSIDE

    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.showProgress()
        when (response) {
            is PointsResult -> {
                if (type == RequestType.GET_CURRENT_GEOZONE) {
                    applyPoints(response.points.filterNotNull())
                    // The server's mode value maps to the first GeozoneStatus with an equal mode;
                    // unknown values become NONE.
                    updateMode(GeozoneStatus.values().firstOrNull { it.mode == response.mode } ?: GeozoneStatus.NONE)
                    viewState.highlightPosition(currentMode.ordinal)
                    viewState.hideFullscreenProgress()
                } else {
                    // A points reply to any other request type, such as the area upload, closes
                    // the screen.
                    viewState.hideFullscreenProgress()
                    viewState.close()
                }
            }
            is StatusWrapper -> {
            }
            is ErrorResponse -> {
                when (type) {
                    RequestType.SET_GEOZONE_MODE -> {
                        // Rollback example: with FINISH_INSIDE current, picking NONE sets
                        // pendingMode to FINISH_INSIDE, and this error restores FINISH_INSIDE and
                        // its highlight.
                        updateMode(pendingMode)
                        viewState.highlightPosition(currentMode.ordinal)
                    }
                    else -> viewState.hideFullscreenProgress()
                }
                viewState.showError(response.error)
            }
            else -> {
                when (type) {
                    RequestType.SET_GEOZONE_MODE -> {
                        updateMode(pendingMode)
                        viewState.highlightPosition(currentMode.ordinal)
                    }
                    RequestType.SET_GEOZONE_AREA -> viewState.hideFullscreenProgress()
                    else -> {}
                }
                viewState.showError(ApiError.genericError())
            }
        }
    }

    fun replacePoints(tempPoints: List<GeoPoint>) {
        points.clear()
        points.addAll(tempPoints)
        viewState.showPoints(points)
        viewState.updatePoints(points)
    }

    fun saveGeozone(name: String) {
        // An empty polygon is not saved.
        if (!points.isEmpty()) {
            GeozoneDao.saveGeozone(Geozone(0, name, points, false))
        }
    }

    /**
     * True only when the AP rating is below the geo-disable threshold and geozone settings are
     * off; while true, the area is not sent and the current geozone is not loaded.
     */
    val isRatingBelowLimit: Boolean
        get() = DriverRatingSettings.getRatingAp().value < DriverRatingSettings.ratingApDisableGeoLess.value && !GeozoneSettings.getInstance().isEnabled

    fun loadCurrentGeozone() {
        viewState.showFullscreenProgress()
        RequestSender.sendOnce(GeozoneApi.getCurrentGeozone())
    }

    fun onMarkerMoved(value: MapMarkerWrapper?) {
        val wrapper = value?.second
        if (wrapper is IndexedItem) {
            val position = wrapper.index
            // A marker index outside the list is ignored; value can't be null here because wrapper
            // was read from it.
            if (position < points.size) {
                points[position] = value!!.getPosition()
                handler.removeMessages(0)
                // Cancelling and reposting message 0 means a burst of moves within 250 ms causes a
                // single redraw.
                handler.sendEmptyMessageDelayed(0, 250)
            }
        }
    }

    override fun onError(type: RequestType) {
        logDebug(TAG, "onError $type")
        // A failed load of the current geozone only hides progress and refreshes the status, with
        // no error message; the other types are handled the same way as an ErrorResponse.
        when (type) {
            RequestType.GET_CURRENT_GEOZONE -> {
                viewState.hideFullscreenProgress()
                viewState.updateStatus()
            }
            else -> {
                when (type) {
                    RequestType.SET_GEOZONE_MODE -> {
                        updateMode(pendingMode)
                        viewState.highlightPosition(currentMode.ordinal)
                    }
                    RequestType.SET_GEOZONE_AREA -> viewState.hideFullscreenProgress()
                    else -> {}
                }
                viewState.showProgress()
                viewState.showError(ApiError.genericError())
            }
        }
    }

    fun onGeozoneClick() {
        if (isRatingBelowLimit) {
            viewState.showError(ApiError.geozoneUnavailable())
            viewState.close()
        } else {
            sendArea()
        }
    }

    fun applyPoints(newPoints: List<GeoPoint>) {
        points.clear()
        points.addAll(newPoints)
        viewState.showPoints(points)
        viewState.updatePoints(points)

        if (!points.isEmpty()) {
            viewState.showBounds(points)
        }
    }

    fun sendMode(value: GeozoneStatus) {
        viewState.hideProgress()

        RequestSender.sendOnce(GeozoneApi.setGeozoneMode(value.mode))
    }

    fun sendArea() {
        viewState.showFullscreenProgress()
        RequestSender.sendOnce(GeozoneApi.setGeozoneArea(ResponseParser.joinPoints(points)))
    }

    fun selectMode(value: GeozoneStatus?) {
        val mode = value ?: GeozoneStatus.NONE
        logDebug(TAG, "select_mode $mode cur=$currentMode")
        // Choosing the mode that is already active sends nothing.
        if (mode != currentMode) {
            pendingMode = currentMode
            updateMode(mode)
            viewState.highlightPosition(currentMode.ordinal)
            // The mode is sent after the local update, so the view shows the new mode before the
            // server confirms it.
            sendMode(currentMode)
        }
    }

    fun updateMode(value: GeozoneStatus) {
        currentMode = value
        GeozoneMode.getInstance().setMode(value)
    }

    fun resetGeozoneMode() {
        // Checks the global singleton, not currentMode, before resetting to NONE.
        if (GeozoneMode.getInstance().mode != GeozoneStatus.NONE) {
            selectMode(GeozoneStatus.NONE)
            showSettings()
        }
    }

    fun showSettings() {
        // The second argument is true whenever a mode other than NONE is active.
        viewState.showApRatingSettings(DriverRatingSettings.ratingApDisableGeoLess.value, currentMode !== GeozoneStatus.NONE)
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
        handler.removeMessages(0)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registration has to come before loadCurrentGeozone so its reply reaches onResponse; in
        // selection status only the bounds are cleared and nothing is loaded.
        TransactionCallbacks.register(this, RequestType.GET_CURRENT_GEOZONE, RequestType.SET_GEOZONE_MODE, RequestType.SET_GEOZONE_AREA)

        if (isRatingBelowLimit) {
            showSettings()
        } else if (StatusChecks.isSelectionStatus()) {
            viewState.clearBounds()
        } else {
            loadCurrentGeozone()
        }
    }

    fun onNoop() {

    }

    fun retryLoad() = loadCurrentGeozone()
}
