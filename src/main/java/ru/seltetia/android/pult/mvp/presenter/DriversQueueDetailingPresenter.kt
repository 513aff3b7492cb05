/*
 * Shows the driver queue filtered by car type, terminal and option, and keeps it current by
 * listening to WorkStatusManager.QueueState. Each queue update, queue reset or filter change
 * reruns applyFilter. applyFilter finds this account's driver and posts its positions and the
 * filtered list to the view on the main thread, or closes the view when the queue is inactive. The
 * driver it finds is kept for refreshSelected.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.AccountManager
import unnamed.AutoDriverInfo
import unnamed.DriverQueueView
import unnamed.MapPositions
import unnamed.OptionState
import unnamed.WorkStatusManager

@InjectViewState
class DriversQueueDetailingPresenter : MvpPresenter<DriverQueueView>(), WorkStatusManager.QueueState.QueueListener {

    /**
     * Cleared by disableAutoScroll and never set again here. While false, the index passed to
     * showQueue stays -1.
     */
    private var autoScroll = true
    /**
     * The starting filter lets every driver through: typeAutoId -405 and option -1 skip their
     * checks, and terminal false accepts all drivers.
     */
    private var filter = OptionState(-405, false, -1)

    override fun onQueueUpdated() {
        applyFilter()
    }

    override fun onQueueRenamed() {

    }

    override fun onQueueReset() {
        applyFilter()
    }

    /**
     * Применяем фильтр и выводим список водителей на экран. В автоматическом режиме позиционируем список
     * на нашем водителе.
     */
    fun applyFilter() {

        if (WorkStatusManager.QueueState.active) {
            val queue = WorkStatusManager.QueueState.queue
            // Driver ids are compared as strings with the id from AccountManager. selectedDriver
            // becomes null if this driver is not in the queue.
            val ourDriver = queue?.entries?.firstOrNull { input -> input.idDriver.toString() == AccountManager.getDriverId() }
            this.selectedDriver = ourDriver

            if (ourDriver != null) {
                val positions = MapPositions.PositionsData.from(ourDriver, queue?.entries)
                handler.post { viewState.showPositions(positions) }
            }

            val drivers = queue?.entries
            if (drivers != null) {
                // A driver passes when the type check, the terminal check and the option check all
                // hold. The type check passes for any type, for a type in availableTypesAuto, or
                // for the driver's own typeAuto; for example, filter type 3 keeps a driver whose
                // typeAuto is 3.
                val filteredDrivers = drivers.filter {
                    (
                            (filter.typeAutoId == -405
                                    || it.availableTypesAuto.contains(filter.typeAutoId)
                                    || filter.typeAutoId == it.typeAuto)
                    && (!filter.terminal || it.terminal)
                    && (filter.option == -1
                    || it.autoOptions.contains(filter.option))
                            )
                }

                // The index is taken in the filtered list, so it matches the row shown. It stays
                // -1 if this driver is filtered out or auto-scroll is off.
                var ourDriverIndex = -1
                if (autoScroll) {
                    for (i in filteredDrivers.indices) {
                        val driver = filteredDrivers[i]
                        if (driver.idDriver.toString() == AccountManager.getDriverId()) {
                            ourDriverIndex = i
                            break
                        }
                    }
                }
                val finalDriverIndex = ourDriverIndex
                handler.post { viewState.showQueue(filteredDrivers, autoScroll, finalDriverIndex) }
            }
        } else {
            handler.post { viewState.close() }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    fun onFilterChanged() {
        applyFilter()
    }

    /**
     * Replaces the filter and reapplies it. showFilter is then called directly, while the list
     * update is posted.
     */
    fun setFilter(filter: OptionState) {
        this.filter = filter
        applyFilter()
        viewState.showFilter(this.filter)
    }

    override fun onDestroy() {
        super.onDestroy()

        WorkStatusManager.QueueState.removeListener(this)

    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Added here and removed in onDestroy, so queue events stop with the presenter.
        WorkStatusManager.QueueState.addListener(this)

    }

    fun disableAutoScroll() {
        autoScroll = false
    }

    private var selectedDriver: AutoDriverInfo? = null

    /**
     * Does nothing until applyFilter has found this driver in an active queue.
     */
    fun refreshSelected() {
        if (selectedDriver != null) {
            viewState.updateDriverQueue(selectedDriver!!, filter)
        }
    }

}
