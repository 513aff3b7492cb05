package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.DriversQueueDetailingPresenter
import unnamed.AutoDriverInfo
import unnamed.CardTypes
import unnamed.DetailingAdapter
import unnamed.DriverFilterDialog
import unnamed.DriverQueueView
import unnamed.MapPositions
import unnamed.OptionState
import unnamed.ThemedActivity
import unnamed.WorkStatusManager

/**
 * The drivers' queue in full: the driver's place for each car class and the queue's drivers, the
 * driver's own row marked; the filter narrows the list by car class, terminal and option.
 */
class DriversQueueDetailingActivity : ThemedActivity(true), DriverQueueView {
    @InjectPresenter
    lateinit var presenter: DriversQueueDetailingPresenter

    private lateinit var list: RecyclerView
    private lateinit var positionsText: TextView
    private lateinit var adapter: DetailingAdapter
    private var filterDialog: DriverFilterDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drivers_queue_detailing)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.title_work_status_filter, WorkStatusManager.QueueState.getQueueName())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        positionsText = findViewById(R.id.queue_positions)
        list = findViewById(R.id.queue_list)
        adapter = DetailingAdapter(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once the driver scrolls by hand the list no longer jumps to their row.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) presenter.disableAutoScroll()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        presenter.applyFilter()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.queue_filter, 0, R.string.queue_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.queue_filter -> presenter.refreshSelected()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun showQueue(queue: List<AutoDriverInfo>, allow_autoscroll: Boolean, scroll_position: Int) {
        adapter.submitQueue(queue)
        adapter.notifyDataSetChanged()
        if (allow_autoscroll && scroll_position >= 0) list.scrollToPosition(scroll_position)
    }

    override fun showFilter(filter: OptionState) {
        supportActionBar?.subtitle = if (filter.typeAutoId > 0) CardTypes.getTypeName(filter.typeAutoId) else null
    }

    override fun showPositions(positions: MapPositions.PositionsData) {
        positionsText.text = positions.positions.entries.joinToString("\n") { (typeAuto, position) ->
            getString(R.string.queue_position, CardTypes.getTypeName(typeAuto), position.label)
        }
    }

    override fun updateDriverQueue(driver_queue: AutoDriverInfo, filter: OptionState) {
        val dialog = filterDialog ?: DriverFilterDialog(this) { presenter.setFilter(it) }.also { filterDialog = it }
        dialog.show(driver_queue, filter)
    }

    override fun close() {
        finish()
    }

    override fun onDestroy() {
        filterDialog?.dismiss()
        super.onDestroy()
    }
}
