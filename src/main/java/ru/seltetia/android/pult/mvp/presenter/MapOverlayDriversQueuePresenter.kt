/*
 * Shows this driver's place in a queue on a map overlay, plus a countdown until a block ends.
 * subscribe registers for queue events and calls loadQueue, and each update or reset runs
 * loadQueue again. loadQueue finds the driver's entry by id, posts the positions to the view and
 * runs updateCountdown. A RepeatingTimer then calls updateCountdown each second until the block
 * time passes, and unsubscribe, also called from onDestroy, stops both the timer and the
 * registration.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.AccountManager
import unnamed.AutoDriverInfo
import unnamed.DroversQueueView
import unnamed.MapPositions
import unnamed.RepeatingTimer
import unnamed.ServerTime
import unnamed.WorkStatusManager
import java.util.concurrent.TimeUnit

@InjectViewState
class MapOverlayDriversQueuePresenter : MvpPresenter<DroversQueueView>(), WorkStatusManager.QueueState.QueueListener {
    private val tag = "MapOverlayDriversQueuePresenter"

    private val handler = Handler(Looper.getMainLooper())
    private val timer = RepeatingTimer()

    // This driver's own entry in the queue
    private var driverOrder: AutoDriverInfo? = null

    override fun onDestroy() {
        unsubscribe()
    }

    fun unsubscribe() {
        WorkStatusManager.QueueState.unregister(this)
        timer.stop()
    }

    fun subscribe() {
        WorkStatusManager.QueueState.register(this)
        loadQueue()
    }

    fun loadQueue() {
        val value = WorkStatusManager.QueueState.queue
        // Matches by comparing idDriver as text with AccountManager.getDriverId(). With no match,
        // driverOrder is cleared and the view is left untouched.
        val entry = value?.entries?.firstOrNull { it.idDriver.toString() == AccountManager.getDriverId() }
        driverOrder = entry
        if (entry != null) {
            val positions = MapPositions.PositionsData.from(entry, value?.entries)
            handler.post { viewState.showDrovers(WorkStatusManager.QueueState.getQueueName(), positions) }
            updateCountdown()
        }
    }

    fun startCountdown() {
        if (! timer.isRunning()) {
            // Starts only if the timer is not running, so calling showCountdown on every tick does
            // not stack timers. The first tick has no delay.
            timer.start({ this.tickCountdown() }, 0, 1, TimeUnit.SECONDS)
        }
    }

    private fun tickCountdown() {
        updateCountdown()
    }

    fun updateCountdown() {
        // A missing entry or timestamp gives -1, which is earlier than any positive server time.
        val time = driverOrder?.blockedBeforeTimestamp ?: -1L
        // When blocked is true the countdown branch always runs, whatever the time. Example:
        // unblocked with a timestamp 10 s ahead shows the countdown; once that time passes, the
        // empty state shows and the timer stops.
        if ((driverOrder?.blocked != true) && time <= ServerTime.getServerTimeMillis()) {
            handler.post { showEmptyQueue() }
            timer.stop()
        } else {
            handler.post { showCountdown(time) }
        }
    }

    private fun showCountdown(time: Long) {
        if (driverOrder?.blocked == true) {
            viewState.hideBlockedMessage()
            viewState.showBlockedTimer()
        } else {
            viewState.hideBlockedTimer()
            viewState.showBlockedMessage()
            // Remaining seconds use integer division, so 9500 ms shows as 9.
            viewState.showQueueTime((time - ServerTime.getServerTimeMillis()) / 1000)
            startCountdown()
        }
        viewState.showSubdata()
    }

    private fun showEmptyQueue() {
        viewState.showBlockedTimer()
        viewState.showBlockedMessage()
        viewState.hideSubdata()
    }

    override fun onQueueUpdated() {
        loadQueue()
    }

    override fun onQueueReset() {
        loadQueue()
    }

    /**
     * A rename does not trigger a reload.
     */
    override fun onQueueRenamed() {}
}
