/*
 * Polls once a second while visible, sends an INC_COEFFICIENTS request when the account's auto
 * type differs from the last known city or when no response has arrived for a minute, and stores
 * what the response carries. The returned payload is decoded off the main thread into a map of
 * records keyed by id. The record for the chosen id is then pushed to the view, as an order count
 * or as coefficients depending on runType. All data sits in the companion object, so every
 * instance shares it. onFirstViewAttach registers the callback, startUpdates starts polling, a
 * response while visible triggers decoding, and onDestroy unregisters.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import unnamed.RequestSender

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.Api
import unnamed.ApiEndpoint
import unnamed.BackgroundExecutor
import unnamed.DriverAccount
import unnamed.TransactionCallbacks
import unnamed.CarRecord
import unnamed.HexoDataDecoder
import unnamed.LayerCoefficientsView
import unnamed.PricingSnapshot
import unnamed.Scheduler
import unnamed.ServiceGroup
import unnamed.StatusBase
import unnamed.RealtimeSettingsManager.TesterRegistry
import unnamed.CardTypes

@InjectViewState
class LayerCoefficientsPresenter : MvpPresenter<LayerCoefficientsView>(), TransactionCallbacks.TransactionCallback {
    /**
     * Set by startUpdates and stopUpdates; a response triggers decoding only while this is true.
     */
    private var isVisible = false

    private var timer: Scheduler? = null
    /**
     * True from sending a request until onResponse or onError; timer ticks do nothing while it is
     * set.
     */
    private var loading = false
    /**
     * Remembers whether the last request was sent because of a city change, so a mismatch that
     * persists sends only one request.
     */
    private var lastState = false

    private val handler = Handler(Looper.getMainLooper())

    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        // Stamped before the duplicate check, so even a repeated response resets staleness.
        lastResponseTime = System.currentTimeMillis()
        loading = false
        viewState.hideProgress()
        if (response is PricingSnapshot) {
            val id = response.hash
            val hexo = response.hexo
            // Since && binds tighter than ||, a response is skipped when it lacks a hash or
            // payload, or when its hash equals the last one and the city already matches the
            // account's auto type.
            if (id == null || hexo == null || id == lastRequestId && cityId == DriverAccount.getAutoType()) {
                return
            }
            lastRequestId = id
            payload = hexo
            cityId = response.typeAutoId
            rate = response.k2
            rateTimestamp = response.k2Fix
            // The city seeds the selection only when nothing has been chosen yet.
            if (selectedId == null) {
                selectedId = cityId
            }
            // Freight accounts take a nonzero pseudoId as the record id that currentItem reads.
            if (DriverAccount.isTypeOneOf(ServiceGroup.GRUZ) && response.pseudoId != 0) {
                gruzId = response.pseudoId
            }
            if (isVisible) {
                scheduleLoad()
            }
        }
    }

    /**
     * For freight accounts with gruzId above 0 that id wins; otherwise the selection, then the
     * city. With selectedId null and cityId 7 this returns itemsById[7], or null before decoding.
     */
    val currentItem: CarRecord?
        get() {
            val id = if (DriverAccount.isTypeOneOf(ServiceGroup.GRUZ) && gruzId > 0) {
                gruzId
            } else {
                selectedId ?: cityId
            }
            return itemsById[id]
        }

    fun setRunType(run_type: String) {
        if (runType != run_type) {
            runType = run_type
            // Decode mode depends on runType, so an existing payload is decoded again.
            if (payload != null) {
                scheduleLoad()
            }
        }
    }

    override fun onError(type: ApiEndpoint) {
        loading = false
        viewState.hideProgress()
    }

    fun stopUpdates() {
        isVisible = false
        stopTimer()
    }

    fun startUpdates() {
        isVisible = true
        startTimer()
        // Testers also get the decoder's current zone points shown directly.
        if (TesterRegistry.hasRole(TesterRegistry.UserRole.TESTER)) {
            val test_items = HexoDataDecoder.currentZonePoints()
            viewState.showItems(test_items)
        }
    }

    fun showSelection() {
        // Freight accounts cannot change the selection here, because their record id comes from
        // pseudoId.
        if (!DriverAccount.isTypeOneOf(ServiceGroup.GRUZ)) {
            viewState.showTariffType(cityId, selectedId)
        }
    }

    fun setSelectedId(id: Int?) {
        if (!DriverAccount.isTypeOneOf(ServiceGroup.GRUZ)) {
            selectedId = id
            updateView()
        }
    }

    fun showTypeFilters() {
        if (runType == TYPE_COEFFICIENTS) {
            viewState.showHexoSelection(defaultTypes, selectedTypes)
        }
    }

    fun refresh() {
        viewState.hideProgress()
        updateView()
        if (runType == TYPE_COEFFICIENTS) {
            viewState.showFilterItems(selectedTypes)
        }
    }

    fun scheduleLoad() {
        // Runs off the main thread; the map update and updateView are posted back to the main
        // looper because they drive the view state.
        BackgroundExecutor.execute({
            val decode_mode = if (runType == TYPE_COEFFICIENTS) HexoDataDecoder.DecodeMode.COEFFICIENTS else HexoDataDecoder.DecodeMode.ORDERS
            val items = payload?.let { HexoDataDecoder.decode(it, decode_mode, rate, rateTimestamp) }
            handler.post {
                // The map is replaced whole; a null payload leaves it empty.
                itemsById.clear()
                items?.let { itemsById.putAll(it) }
                updateView()
            }
        }, BackgroundExecutor.Priority.HEAVY)
    }

    fun updateView() {
        // Once the city is known for a non-freight account, the classes filter is hidden if
        // CardTypes has ids; otherwise the selection is cleared so the city decides.
        if (cityId != -1 && !DriverAccount.isTypeOneOf(ServiceGroup.GRUZ)) {
            if (CardTypes.hasTypeIds()) {
                viewState.hideClassesFilter()
            } else {
                viewState.showClassesFilter()
                selectedId = null
            }
        } else {
            viewState.showClassesFilter()
        }
        // The name uses selectedId or cityId even when a freight account's record comes from
        // gruzId.
        val id = selectedId ?: cityId
        val item = currentItem
        viewState.showHexos(item?.hexos)
        viewState.showName(CardTypes.getTypeName(id))
        if (runType == TYPE_ORDERS) {
            // A missing record shows zeros.
            viewState.showCount(item?.count ?: 0)
        } else {
            viewState.showCoefficients(
                    item?.speedFactor ?: 0.0, item?.startTime ?: 0, item?.duration
                    ?: 0, rate, rateTimestamp)
        }
    }

    fun setSelectedTypes(selected: List<HexoDataDecoder.ItemType>) {
        selectedTypes.clear()
        // An empty choice falls back to all default types.
        selectedTypes.addAll(if (selected.isEmpty()) defaultTypes else selected)
        updateFilterState()
    }

    fun startTimer() {
        if (timer == null) {
            timer = Scheduler()
        }
        // Ticks every second after a one-second delay.
        timer?.schedule({
            if (!loading) {
                val changed = changedCity()
                if (!changed) lastState = false
                // Sends when a new change appears, or when stale and 15 s have passed since the
                // last request. Example: cityId 3 and auto type 5 send once; later ticks wait
                // until the response sets cityId to 5 or the data goes stale. The initial -1
                // timestamps make the first tick send.
                if (changed && changed != lastState || isStale() && Math.abs(System.currentTimeMillis() - lastRequestTime) >= TimeUnit.SECONDS.toMillis(15)) {
                    // The progress call is posted to the main looper instead of being made from
                    // the timer callback.
                    handler.post { viewState.showProgress() }
                    lastState = changed
                    lastRequestTime = System.currentTimeMillis()
                    loading = true
                    // Sends the last received hash, which is empty until the first response.
                    RequestSender.sendOnce(Api.incCoefficients(lastRequestId))
                }
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    // True when both the device's auto type and the last known city are set and they differ
    private fun changedCity(): Boolean {
        val id = DriverAccount.getAutoType()
        return id != -1 && cityId != -1 && id != cityId
    }

    private fun isStale(): Boolean {
        // With lastResponseTime still -1 this is true until a response arrives.
        return Math.abs(System.currentTimeMillis() - lastResponseTime) >= TimeUnit.MINUTES.toMillis(1)
    }

    override fun onDestroy() {
        // Without this, responses would keep reaching a destroyed presenter.
        TransactionCallbacks.unregister(this)
        stopUpdates()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // This registration is what routes INC_COEFFICIENTS results to onResponse and onError.
        TransactionCallbacks.register(this, ApiEndpoint.INC_COEFFICIENTS)
        if (runType == TYPE_COEFFICIENTS) {
            viewState.showHexoFilterButton()
        } else {
            viewState.hideHexoFilterButton()
        }
        updateFilterState()
        viewState.showClassesFilter()
    }

    fun updateFilterState() {
        if (runType == TYPE_COEFFICIENTS) {
            // The badge shows when nothing is narrowed, meaning none or all of the defaults are
            // chosen, and hides for a subset.
            if (selectedTypes.isEmpty() || selectedTypes.size == defaultTypes.size) {
                viewState.showHexoFilterBadge()
            } else {
                viewState.hideHexoFilterBadge()
            }
            viewState.showFilterItems(selectedTypes)
        } else {
            viewState.showHexoFilterBadge()
        }
    }

    fun stopTimer() {
        // The Scheduler is kept, so startTimer reuses it.
        timer?.stop()
    }

    /**
     * State here outlives any one presenter and is shared by all of them.
     */
    companion object {
        const val TYPE_COEFFICIENTS = "TYPE_COEFFICIENTS"
        const val TYPE_ORDERS = "TYPE_ORDERS"

        var selectedId: Int? = null
        private var rate = 0.0
        private var rateTimestamp: Long = 0
        private var payload: String? = null
        var runType = TYPE_COEFFICIENTS
        var cityId = -1
            private set
        private var gruzId = -1
        val defaultTypes = listOf(HexoDataDecoder.ItemType.COEFF_INC, HexoDataDecoder.ItemType.FIX, HexoDataDecoder.ItemType.MINIMALKA)
        /**
         * Starts as a copy of the defaults.
         */
        private val selectedTypes = ArrayList(defaultTypes)
        private var lastResponseTime: Long = -1
        private var lastRequestTime: Long = -1
        private var lastRequestId = ""
        /**
         * Changed only inside scheduleLoad's main-looper post; read through currentItem.
         */
        private val itemsById = HashMap<Int, CarRecord>()
    }
}
