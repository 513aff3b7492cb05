/*
 * Shows a scrolling list of auction taxi orders in an activity that keeps the screen on, driven by
 * PoolAuctionOrdersPresenter in DIALOG display mode. The presenter pushes orders, prices, progress
 * and message-box states through the OrdersAuctionView callbacks, which only toggle views or hand
 * data to PoolAuctionOrdersAdapter. Row taps become adapter positions that go back to the
 * presenter, which may then open AuctionOrderViewerDialog. The presenter's timer runs only between
 * onStart and onStop, the same window the companion flag reports. The refresh button opens one
 * reusable chooser of auto-refresh minutes.
 */
package ru.seltetia.android.pult.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.pools.PoolAuctionOrdersPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.Analytics
import unnamed.AuctionOrdersBinding
import unnamed.ErrorCodes
import unnamed.IlsSettings
import unnamed.LocalizedActivity2
import unnamed.NumberFormatter
import unnamed.OrdersAuctionView
import unnamed.PoolAuctionOrdersAdapter
import unnamed.SelectionDialog
import unnamed.TaxiOrder
import unnamed.ToastHelper
import unnamed.logDebug

class AuctionOrdersDialog : LocalizedActivity2(), OrdersAuctionView {

    /**
     * The flag is shared by every instance, so stopping any one of them sets it to false.
     */
    companion object {
        // True between onStart and onStop.
        private var isShown = false

        /**
         * Lets other code check whether this list is on screen without holding a reference to the
         * activity.
         */
        fun isShown(): Boolean {
            return isShown
        }
    }

    @InjectPresenter
    lateinit var presenter: PoolAuctionOrdersPresenter
    private lateinit var binding: AuctionOrdersBinding

    private var adapter: PoolAuctionOrdersAdapter? = null

    /**
     * Built on the first refresh tap, reused for later taps, and dismissed in onDestroy.
     */
    private var optionsDialog: SelectionDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug("ILSOrdersAlert", "onPostCreate")

        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = AuctionOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The adapter below is given the same DIALOG mode, so the presenter and the rows agree on
        // how orders are shown.
        presenter.setDisplayMode(PoolAuctionOrdersPresenter.DisplayMode.DIALOG)

        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        binding.refreshButton.setOnClickListener { onRefreshClick(it) }

        adapter = PoolAuctionOrdersAdapter(this, PoolAuctionOrdersPresenter.DisplayMode.DIALOG,
            { view -> onItemClicked(view) })

        // Rows are stacked vertically; change animations are turned off below so rows that change
        // redraw in place without the cross-fade, and that cast assumes the default animator is
        // still set.
        binding.content.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.content.recyclerView.adapter = adapter

        (binding.content.recyclerView.itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false
        // The message box's action button retries loading through the presenter.
        binding.content.messageBox.setOnActionClick {
            presenter.refreshOrders()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the chooser so it does not outlive the activity window.
        optionsDialog?.dismiss()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onRefreshClick(view: View) {
        // This button does not reload; it opens the auto-refresh chooser, while reloading happens
        // through the message box action.
        showTimeoutDialog()
    }

    /**
     * The map goes to the adapter unchanged.
     */
    override fun setRequestProgress(data: Map<String, Long>) {
        adapter?.updatePrices(data)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "AuctionOrdersDialog")
    }

    override fun onStart() {
        super.onStart()
        // Pairs with pauseTimer in onStop, so the presenter's timer only runs while the activity
        // is started.
        presenter.resumeTimer()
        isShown = true
    }

    override fun onStop() {
        super.onStop()
        presenter.pauseTimer()
        isShown = false
    }

    override fun closeWithOkResult() {
        finish()
    }

    override fun close() {
        finish()
    }

    override fun hideMessageBox() {
        binding.content.messageBox.dismiss()
    }

    override fun hideProgress() {
        binding.content.progressView.visibility = View.GONE
    }

    override fun showProgress() {
        binding.content.progressView.visibility = View.VISIBLE
    }

    override fun clearMessageBox() {
        binding.content.messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideList() {
        binding.content.recyclerView.visibility = View.INVISIBLE
    }

    override fun showList() {
        binding.content.recyclerView.visibility = View.VISIBLE
    }

    override fun showMessageBox() {
        // This always shows the connection-error state; clearMessageBox shows the EMPTY state
        // instead.
        binding.content.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    private fun showTimeoutDialog() {
        if (optionsDialog == null) {
            optionsDialog = SelectionDialog.newBuilder(this)
                .setTitle(R.string.auction_autorefresh_title)
                .setItemsFromStrings(IlsSettings.getSnoozeOptions().map {
                    // Options of zero or less get the "off" label; other values are multiplied by
                    // 60 before formatting, so 5 becomes 300.
                    if (it <= 0) getString(R.string.auction_autorefresh_off) else NumberFormatter.TimeFormatter.formatMinutesSpoken(
                        this, it * 60)
                }.toList())
                .setNegativeButton(R.string.button_choose) {
                    // With no selection the index is -1 and nothing is saved; an index past the
                    // list falls back to 30, while options [0, 15, 30] with index 1 save 15.
                    val selected = optionsDialog?.getSelectedIndex() ?: -1
                    if (selected >= 0) {
                        presenter.saveMinAndClose(IlsSettings.getSnoozeOptions().getOrNull(selected) ?: 30)
                    }
                }
                .setPositiveButton(R.string.cancel)
                .build()
        }
        // Nothing is preselected each time the dialog opens.
        optionsDialog?.setSelectedIndex(-1)
        optionsDialog?.clear()
    }

    private fun onItemClicked(v: View) {
        // getChildAdapterPosition returns -1 when the view has no bound position, and those taps
        // are ignored.
        val positionInRecycler: Int = binding.content.recyclerView.getChildAdapterPosition(v)
        if (positionInRecycler >= 0) {
            presenter.onOrderClicked(positionInRecycler)
        }
    }

    override fun showOrderDetails(order: TaxiOrder) {
        // putExtra needs TaxiOrder to be Parcelable or Serializable; the viewer is started with
        // request code 1003.
        startActivityForResult(
            Intent(this, AuctionOrderViewerDialog::class.java)
                .putExtra("EXTRA_ORDER", order),
            1003)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showOrders(orders: List<TaxiOrder>) {
        // The whole list is rebound after the orders are replaced.
        adapter?.setOrders(orders)
        adapter?.notifyDataSetChanged()
    }
}
