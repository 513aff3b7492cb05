/*
 * Loads parking zones with their schedules through RequestSender and shows the zones that match a
 * day, time and vehicle-class filter. enableLayer registers the presenter for MINIMALKAS callbacks
 * and then sends the request. onResponse stores the zones in days, then triggers a recompute.
 * Every filter change resets filterCalendar, dayFilterEnabled or selectedType and calls
 * scheduleRecompute, which hands applyFilters to Dispatchers. applyFilters builds a filtered list
 * and posts it to the main looper for display.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import android.os.Handler
import android.os.Looper
import java.util.Calendar
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.CardTypes
import unnamed.DateUtils
import unnamed.Dispatchers
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.ItemListEvent
import unnamed.LayerMinimalkasView
import unnamed.ParkingZone
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.SettingsStore
import unnamed.logDebug

@InjectViewState
class LayerMinimalkasPresenter : MvpPresenter<LayerMinimalkasView>(), TransactionCallbacks.TransactionCallback {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no class has been chosen yet; the first successful response replaces it with
     * defaultType.
     */
    private var selectedType = -1
    private var defaultType = -1

    /**
     * When true, applyFilters matches on weekday only and ignores the time of day.
     */
    private var dayFilterEnabled = false
    private var baseFilterForDays = HashMap<Int, HashSet<Pair<Int, Int>>>()
    /**
     * The moment the filter targets, which currentFilter turns into a weekday and a time slot.
     */
    private var filterCalendar = Calendar.getInstance()
    /**
     * Zones from the last response; applyFilters works on new ParkingZone objects built from
     * these, so the stored list stays as received.
     */
    private var days: List<ParkingZone>? = null

    private var expanded = false

    fun applyFilters() {
        val currentFilter = currentFilter()
        logDebug("MIN_FILTER", currentFilter.toString())
        val nowCalendar = Calendar.getInstance()
        // The real current day and slot are used only for marking, separately from the filter
        // moment.
        val nowDayBit = dayIndex(nowCalendar)
        val nowSlot = timeSlot(nowCalendar)
        val data = days?.map { ParkingZone(it) }?.toMutableList()
        // A schedule is kept only if it runs on the filter day, covers the filter slot (unless
        // only the day is filtered) and lists selectedType among its classes.
        data?.forEach { zone ->
            zone.getSchedule().removeAll { schedule ->
                !(schedule.getDaysOfWeek().contains(currentFilter.first) &&
                        (dayFilterEnabled || (schedule.getTimeFrom()..schedule.getTimeTo()).contains(currentFilter.second)) &&
                        schedule.getForClasses().contains(selectedType))
            }
            zone.getSchedule().forEach {
                // Marks appear only for the live view: no day filter, filter day equals today and
                // the schedule covers the current time. For example, shiftFilterTime at 22:30
                // moves the filter to 01:30 the next day, so no schedule is marked.
                val mark = dayFilterEnabled.not() && currentFilter.first == nowDayBit &&
                        (it.getDaysOfWeek().contains(nowDayBit) && (it.getTimeFrom()..it.getTimeTo()).contains(nowSlot))
                it.setMarked(mark)
            }
            zone.setSelected(zone.getSchedule().any { it.getMarked() })
        }
        // Zones left without schedules are dropped; if days is null, the view receives null.
        data?.removeAll { it.getSchedule().isEmpty() }
        // The view is updated on the main looper, because Dispatchers may run this method on
        // another thread.
        mainHandler.post {
            showSchedules(data)
        }
    }

    private fun showSchedules(data: List<ParkingZone>?) {
        viewState.showMinimalkasList(data, selectedType)
        // The first time the list contains a zone with a rule, the flag is saved and resetState is
        // called, so this happens once per stored setting.
        if (!SettingsStore.getBoolean("TEMP_MINIMALKAS_PARAMS_DESCR_SHOWN", false)) {
            if (data?.any { it.hasAnyRule() } == true) {
                SettingsStore.put("TEMP_MINIMALKAS_PARAMS_DESCR_SHOWN", true)
                viewState.resetState()
            }
        }
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.hideProgress()
        when (response) {
            is ItemListEvent -> {
                val zones: List<ParkingZone> = response.minimalkas
                days = zones
                defaultType = response.current_type_auto
                // A class the user already chose survives reloads; only the initial -1 is
                // replaced.
                if (selectedType == -1) {
                    selectedType = defaultType
                }
                // The class filter is hidden when CardTypes reports type ids.
                if (CardTypes.hasTypeIds()) {
                    viewState.hideClassFilter()
                } else {
                    viewState.showClassFilter()
                }

                rebuildBaseFilters()
                scheduleRecompute()

                if (response.in_black_list) {
                    viewState.showBlackListError()
                } else {
                    viewState.hideBlackListError()
                }
            }
            is ErrorResponse -> {
                // The error text is shown only when present; the loading-error dialog is shown in
                // either case.
                response.error?.let {
                    viewState.showError(it)
                }
                viewState.showErrorLoadingDialog()
            }
            else -> {
                viewState.showErrorLoadingDialog()
            }
        }
    }

    private fun rebuildBaseFilters() {
        // Groups the distinct time ranges of all schedules by weekday; the HashSet merges
        // identical ranges.
        baseFilterForDays.clear()
        if (days.isNullOrEmpty()) {
            return
        }

        days?.forEach { zone ->
            zone.getSchedule().forEach { schedule ->
                schedule.getDaysOfWeek().forEach { day ->
                    if (baseFilterForDays[day] == null) {
                        baseFilterForDays[day] = HashSet()
                    }
                    baseFilterForDays[day]?.add(Pair(schedule.getTimeFrom(), schedule.getTimeTo()))
                }
            }
        }

        baseFilterForDays.keys.sortedBy { it }
        baseFilterForDays.keys.forEach { key ->
            baseFilterForDays[key]?.sortedBy { it.first }
        }
    }

    override fun onError(type: RequestType) {
        viewState.hideProgress()
        viewState.showErrorLoadingDialog()
    }

    fun openSettings() {
        // Progress stays visible until onResponse or onError hides it.
        viewState.showProgress()
        RequestSender.send(PultRequests.getMinimalKas())
    }

    fun enableLayer() {
        viewState.showClassFilter()
        // Registration comes before the request so that the response reaches onResponse.
        TransactionCallbacks.register(this, RequestType.MINIMALKAS)
        openSettings()
    }

    fun unregisterListener() {
        TransactionCallbacks.unregister(this)
    }

    fun toggleExpanded() {
        // Every toggle first returns the filter to the current moment.
        resetFilter()
        expanded = !expanded
        if (expanded) {
            viewState.showFilter()
        } else {
            viewState.hideFilter()
        }
    }

    fun setSelectedType(typeAuto: Int?) {
        selectedType = typeAuto ?: defaultType
        scheduleRecompute()
    }

    fun setCalendarDay(calendarDay: Int) {
        dayFilterEnabled = true
        filterCalendar = Calendar.getInstance()
        // The weekday is changed within the current week; with dayFilterEnabled set, the time part
        // no longer matters.
        filterCalendar.set(Calendar.DAY_OF_WEEK, calendarDay)
        scheduleRecompute()
    }

    fun resetFilter() {
        dayFilterEnabled = false
        filterCalendar = Calendar.getInstance()
        scheduleRecompute()
    }

    fun applySelection() {
        // Skipped until a type has been chosen.
        if (selectedType != -1) {
            viewState.updateFilterType(defaultType, selectedType)
        }
    }

    fun shiftFilterTime() {
        dayFilterEnabled = false
        filterCalendar = Calendar.getInstance()
        // Looks three hours ahead; the result can fall on the next day.
        filterCalendar.add(Calendar.HOUR_OF_DAY, 3)
        scheduleRecompute()
    }

    fun resetLayer() {
        viewState.hideErrorLoadingDialog()
        openSettings()
    }

    private fun scheduleRecompute() {
        Dispatchers.execute(Runnable { applyFilters() })
    }

    private fun currentFilter(): Pair<Int, Int> {
        val currentDayBit = dayIndex(filterCalendar)
        val currentSlot = timeSlot(filterCalendar)
        return Pair(currentDayBit, currentSlot)
    }

    // Monday = 1 ... Sunday = 7
    fun dayIndex(calendar: Calendar): Int {
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // Calendar.SUNDAY is 1 and MONDAY is 2, so Monday gives 2-1=1, Saturday (7) gives 6, and
        // Sunday is mapped to 8 to give 7.
        return (if (dayOfWeek == Calendar.SUNDAY) 8 else dayOfWeek) - 1
    }

    fun timeSlot(calendar: Calendar): Int {
        // Builds the slot from the hour and minute using DateUtils.toHhmm; applyFilters compares
        // it against schedule time ranges.
        return DateUtils.toHhmm(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    override fun onDestroy() {
        // Ends the MINIMALKAS callbacks registered in enableLayer.
        unregisterListener()
    }
}
