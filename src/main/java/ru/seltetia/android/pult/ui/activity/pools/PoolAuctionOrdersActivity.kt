/*
 * Hosts the auction order list as a Moxy view. The presenter pushes state in through the
 * OrdersAuctionView callbacks: progress, message box, list visibility, orders and per-order
 * progress. The activity sends taps, retries and the start/stop lifecycle back to the presenter.
 * The presenter and the adapter get the same DisplayMode in onCreate. Tapping an order opens
 * AuctionOrderViewerDialog for a result, and a flag in the companion records whether the screen is
 * started.
 */
package ru.seltetia.android.pult.ui.activity.pools

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.pools.PoolAuctionOrdersPresenter
import ru.seltetia.android.pult.ui.dialog.AuctionOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ActivityPoolAuctionOrdersBinding
import unnamed.Analytics
import unnamed.ErrorCodes
import unnamed.OrdersAuctionView
import unnamed.PoolAuctionOrdersAdapter
import unnamed.TaxiOrder
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The auction orders, opened from the profile menu. Unlike AuctionOrdersDialog it stays open on an
 * empty list, and it closes with RESULT_OK once an order becomes the driver's executing one, so the
 * profile switches to the map.
 */
class PoolAuctionOrdersActivity : ThemedActivity(true), OrdersAuctionView {

    /**
     * Moxy fills this field through the PresentersBinder before onCreate's body uses it.
     */
    @InjectPresenter
    lateinit var presenter: PoolAuctionOrdersPresenter
    /**
     * Inflated in onCreate. Every view callback reads its views through it, so none of them may
     * run before onCreate.
     */
    private lateinit var binding: ActivityPoolAuctionOrdersBinding
    /**
     * Nullable so the callbacks that use it simply skip their work before the adapter exists.
     */
    private var adapter: PoolAuctionOrdersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPoolAuctionOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.root)
        supportActionBar?.setTitle(R.string.auction_orders_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // ACTIVITY mode is given to the presenter here and to the adapter on the next line, so
        // both agree on how the list behaves.
        presenter.setDisplayMode(PoolAuctionOrdersPresenter.DisplayMode.ACTIVITY)
        // A row click arrives as the row's View, and onItemClicked turns it into an adapter
        // position.
        adapter = PoolAuctionOrdersAdapter(this, PoolAuctionOrdersPresenter.DisplayMode.ACTIVITY) { view -> onItemClicked(view) }
        binding.content.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.content.recyclerView.adapter = adapter
        (binding.content.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Registers the no-orders text for the EMPTY state, which clearMessageBox shows later.
        binding.content.messageBox.putMessage(MMessageBox.MessageState.EMPTY, getString(R.string.auction_no_orders))
        // The message box's action button reloads the list, for example after showMessageBox has
        // shown CONNECTION_ERROR.
        binding.content.messageBox.setOnActionClick { presenter.refreshOrders() }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "PoolAuctionOrdersActivity")
    }

    override fun onStart() {
        super.onStart()
        // The presenter's timer runs only between onStart and onStop, and the shown flag tracks
        // the same span.
        presenter.resumeTimer()
        shown = true
    }

    override fun onStop() {
        super.onStop()
        presenter.pauseTimer()
        shown = false
    }

    /**
     * Every menu item, including the up arrow, finishes the screen without setting a result, so
     * the caller gets RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun onItemClicked(view: View) {
        // getChildAdapterPosition returns -1 for a row that is being removed or is not yet bound,
        // and the check below drops such taps.
        val position = binding.content.recyclerView.getChildAdapterPosition(view)
        if (position >= 0) {
            presenter.onOrderClicked(position)
        }
    }

    override fun showProgress() {
        binding.content.progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding.content.progressView.visibility = View.GONE
    }

    override fun clearMessageBox() {
        binding.content.messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun showMessageBox() {
        binding.content.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun hideMessageBox() {
        binding.content.messageBox.dismiss()
    }

    override fun hideList() {
        binding.content.recyclerView.visibility = View.INVISIBLE
    }

    override fun showList() {
        binding.content.recyclerView.visibility = View.VISIBLE
    }

    override fun showOrders(orders: List<TaxiOrder>) {
        // The whole list is rebound. Because change animations are turned off in onCreate, the
        // rows do not flash when this happens.
        adapter?.setOrders(orders)
        adapter?.notifyDataSetChanged()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    /**
     * Hands the map to the adapter as it is, with no notifyDataSetChanged, so only the adapter
     * decides which rows to redraw.
     */
    override fun setRequestProgress(progressMap: Map<String, Long>) {
        adapter?.updatePrices(progressMap)
    }

    override fun showOrderDetails(order: TaxiOrder) {
        // The order is sent as the EXTRA_ORDER extra, so TaxiOrder must fit one of
        // Intent.putExtra's overloads. The viewer is started under REQUEST_VIEW_ORDER.
        startActivityForResult(Intent(this, AuctionOrderViewerDialog::class.java).putExtra("EXTRA_ORDER", order), REQUEST_VIEW_ORDER)
    }

    override fun close() {
        finish()
    }

    override fun closeWithOkResult() {
        // setResult must come before finish for the opener to receive RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Request code for the order viewer opened in showOrderDetails.
         */
        private const val REQUEST_VIEW_ORDER = 1003
        // True between onStart and onStop.
        private var shown = false

        /**
         * The flag lives in the companion, so it is shared by every instance of the activity.
         */
        fun isShown(): Boolean = shown
    }
}
