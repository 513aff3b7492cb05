/*
 * Loads parking-zone schedules through a registered transaction callback and shows them filtered
 * by district, day of week and selected vehicle class. onFirstViewAttach registers for MINIMALKAS
 * responses and sends the request. onResponse stores the zones, shows the districts and class
 * filter, and applies the filters. Each filter setter calls applyFilters, which builds the
 * filtered list through Dispatchers.execute and posts the display back to the main looper. The
 * fields day, district and selectedId are the filter state that each rebuild reads.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import java.util.Calendar
import unnamed.BaseResponse
import unnamed.CardTypes
import unnamed.DateUtils
import unnamed.Dispatchers
import unnamed.ErrorResponse
import unnamed.AppSettings
import unnamed.ItemListEvent
import unnamed.MinimalkasView
import unnamed.ParkingZone
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TransactionCallbacks

@InjectViewState
class MinimalkasPresenter : MvpPresenter<MinimalkasView>(), TransactionCallbacks.TransactionCallback {

    /**
     * Last zone list from the server; it stays null until the first ItemListEvent, so an earlier
     * rebuild shows only the message box.
     */
    private var schedules: List<ParkingZone>? = null
    private var district: String? = null
    private val calendar = Calendar.getInstance()
    private var day = -1
    /**
     * Class id that a schedule entry must list to stay; it is -1 until the first response sets it
     * from current_type_auto, and later responses keep the user's choice.
     */
    private var selectedId = -1
    private var categoryId = -1
    private val handler = Handler(Looper.getMainLooper())

    init {
        day = DateUtils.getIsoDayOfWeek(calendar)
    }

    private fun buildFilteredSchedules() {
        val filtered = schedules
                ?.filter { district == null || it.getName() == district }
                ?.map { ParkingZone(it) }
                ?.toMutableList()

        filtered?.forEach { zone ->
            zone.hasAnyRule()
            zone.getSchedule().removeAll {
                // An entry stays only if it covers both the current day and the selected class;
                // for example, with day 3 an entry whose daysOfWeek is [1, 2] is removed.
                !it.getDaysOfWeek().contains(day) || !it.getForClasses().contains(selectedId)
            }
        }

        // Zones left with no entries are dropped, so a filter that matches nothing leads to the
        // message box.
        filtered?.removeAll { it.getSchedule().isEmpty() }

        // View calls are posted to the main looper because the list may be built on whatever
        // thread Dispatchers.execute uses.
        handler.post { showSchedules(filtered) }
    }

    private fun showSchedules(list: List<ParkingZone>?) {
        viewState.showMinimalkas(list)
        if (list?.isNotEmpty() == true) {
            viewState.hideMessageBox()
        } else {
            viewState.showMessageBox()
        }

        // The stored flag makes showEmptyState run at most once: the first time a shown list has a
        // zone with rules.
        val shown = AppSettings.getBoolean("TEMP_MINIMALKAS_PARAMS_DESCR_SHOWN", false)
        if (!shown) {
            val hasAdditionalParams = list?.any { it.hasAnyRule() } ?: false
            if (hasAdditionalParams) {
                AppSettings.putBoolean("TEMP_MINIMALKAS_PARAMS_DESCR_SHOWN", true)
                viewState.showEmptyState()
            }
        }
    }

    override fun onResponse(requestType: RequestType, response: BaseResponse) {
        viewState.hideProgress()
        when (response) {
            is ItemListEvent -> {
                val e = response
                schedules = e.minimalkas
                val districts = schedules?.map { it.getName() }
                viewState.showDistricts(districts)
                categoryId = e.current_type_auto
                if (selectedId == -1) {
                    selectedId = e.current_type_auto
                }
                if (CardTypes.hasTypeIds()) {
                    viewState.setClassesFilterType(categoryId)
                } else {
                    viewState.showClassesFilter()
                }
                viewState.showContent()
                applyFilters()
                if (e.in_black_list) {
                    viewState.showBlackListError()
                } else {
                    viewState.hideBlackListError()
                }
            }
            is ErrorResponse -> {
                response.error?.let { viewState.showError(it) }
                viewState.showMessageBox()
            }
            else -> {
                viewState.showMessageBox()
            }
        }
    }

    override fun onError(requestType: RequestType) {
        viewState.hideProgress()
        viewState.hideContent()
        viewState.showMessageBox()
    }

    private fun requestData() {
        viewState.showProgress()
        viewState.hideContent()
        viewState.hideMessageBox()
        RequestSender.send(PultRequests.getMinimalKas())
    }

    fun setDay(day: Int) {
        this.day = day
        applyFilters()
    }

    fun setDistrict(district: String?) {
        this.district = district
        applyFilters()
    }

    fun selectItem(position: Int) {
        // The position indexes the type ids for the current category; a position out of range
        // leaves the selection unchanged.
        val ids = CardTypes.getTypeIdsWith(categoryId)
        ids.getOrNull(position)?.let { selected ->
            selectedId = selected
            applyFilters()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(this, RequestType.MINIMALKAS)
        requestData()
    }

    private fun applyFilters() {
        Dispatchers.execute(
                Runnable { buildFilteredSchedules() }
        )
    }

    fun reload() {
        requestData()
    }

    override fun onDestroy() {
        TransactionCallbacks.unregister(this)
    }
}
