/*
 * Shows a list of orders for booking and lets the user confirm one or pick one, while
 * BookOrderPresenter decides what to show. The presenter reads the launching Intent in onCreate
 * and again in onNewIntent, so relaunching the running activity reloads its data. View callbacks
 * set the message text, button labels, loading states and the selected row. Row taps are turned
 * into the order's timestamp and sent back as the selection. Countdown updates are posted to the
 * UI thread, so the presenter can send them from another thread.
 */
package ru.seltetia.android.pult.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.BookOrderPresenter
import unnamed.Analytics
import unnamed.BookOrderBinding
import unnamed.BookOrderView
import unnamed.ErrorCodes
import unnamed.LocalizedActivity2
import unnamed.OrderInfo
import unnamed.OrderListAdapter
import unnamed.ToastHelper

class BookOrderDialog : LocalizedActivity2(), BookOrderView {

    @InjectPresenter
    lateinit var presenter: BookOrderPresenter

    private lateinit var binding: BookOrderBinding

    private var adapter: OrderListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BookOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This runs after binding is assigned, because view callbacks read the lateinit binding
        // and would throw before it is set.
        presenter.loadIntent(intent)
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onCancelBookClick(it) }
        adapter = OrderListAdapter(this, { view -> onItemClick(view) })
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // super.onNewIntent does not replace getIntent(), so only the presenter sees the new
        // Intent.
        presenter.loadIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        Analytics.instance.trackActivityScreen(this, "BookOrderDialog")
    }

    private fun onConfirmClick(view: View) {
        presenter.confirmFirstOrder()
    }

    private fun onCancelBookClick(view: View) {
        presenter.confirmSelectedOrder()
    }

    override fun showMessage(text: Int) {
        binding.messageView.setText(text)
    }

    override fun setCancelBookStyle(isCancelBookStyle: Boolean) {
        binding.confirmButton.set_text(if (isCancelBookStyle) R.string.book_reject_changes else R.string.cancel)
    }

    override fun close() {
        finish()
    }

    override fun showCancelProgress() {
        binding.confirmButton.setLoading(false)
    }

    override fun hideCancelProgress() {
        binding.confirmButton.setLoading(true)
    }

    override fun showConfirmProgress() {
        binding.cancelButton.setLoading(true)
    }

    override fun hideConfirmProgress() {
        binding.cancelButton.setLoading(false)
    }

    override fun showCountdown(text: Int, sec: Int) {
        // Ticks may come from a non-UI thread, and runOnUiThread runs the update at once when
        // already on the UI thread.
        runOnUiThread { updateTimerText(text, sec) }
    }

    private fun updateTimerText(text: Int, sec: Int) {
        // getString fills sec into the resource's format argument, so a "%d s" resource with sec
        // 15 gives "15 s".
        binding.cancelButton.set_text(getString(text, sec))
    }

    private fun onItemClick(v: View) {
        val childAdapterPosition: Int = binding.recyclerView.getChildAdapterPosition(v)
        if (childAdapterPosition >= 0) {
            val firstOrder = adapter?.getOrderAt(childAdapterPosition)
            // The order's timestamp serves as its id for selection; the presenter sends an id back
            // through selectOrder.
            firstOrder?.let { order ->
                presenter.selectOrder(order.timestamp)
            }
        }
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showOrders(orders: List<OrderInfo>) {
        // The whole list is rebound after the orders are replaced.
        adapter?.setOrders(orders)
        adapter?.notifyDataSetChanged()
    }

    override fun selectOrder(selectedOrderId: Long) {
        // The list is fully rebound so the old and new selected rows both redraw.
        adapter?.selectedOrderId = selectedOrderId
        adapter?.notifyDataSetChanged()
    }

    companion object {
    }
}
